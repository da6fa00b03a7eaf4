/*
 * Turns Android signal-strength updates into a coarse level from 1 to 3 and passes it to a
 * PhoneStateCallback. setup must run first, because it stores the context and callback and fetches
 * the TelephonyManager that the other methods use. startListening registers this listener for
 * signal-strength changes, or reports level 1 at once when no TelephonyManager is available. On 4G
 * the level comes from the dBm reading; on any other network the reported level is always 1.
 */
package com.evlatro.api.network;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.zentelio.player.PhoneStateCallback;

import logging.Logger;
import netinfo.MobileNetworkChecker;

import java.lang.reflect.InvocationTargetException;

public class MyPhoneStateListener extends PhoneStateListener {

    public Context context;
    public PhoneStateCallback callback;
    public TelephonyManager telephonyManager;

    public void setup(Context context, PhoneStateCallback phoneStateCallback) {
        this.context = context;
        this.callback = phoneStateCallback;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public final boolean is4GNetwork(Context context) {
        return MobileNetworkChecker.is4G(context);
    }


    /**
     * Needs setup to have run, because both branches use fields that setup fills.
     */
    public void startListening() {
        if (this.telephonyManager == null) {
            this.callback.onGetMobileInfoResult(1);
        } else {
            // 256 = LISTEN_SIGNAL_STRENGTHS
            this.telephonyManager.listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }


    /**
     * Listening with LISTEN_NONE unregisters this listener. The call is skipped when setup has not
     * supplied a TelephonyManager.
     */
    public void stopListening() {
        if (this.telephonyManager != null) {
            this.telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
        }
    }


    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        if (signalStrength == null) {
            Logger.debug("GameBaseActivity", "GetNetworkSignal: signal为空");
            this.callback.onGetMobileInfoResult(1);
            return;
        }
        int gsmSignalStrength;
        String networkLabel = is4GNetwork(this.context) ? "4G网络" : "3G网络";
        if (is4GNetwork(this.context)) {
            gsmSignalStrength = 0;
            try {
                // getDbm is called through reflection. A missing method or a failing call lands in
                // one of the catch blocks, and every one of them reports level 1.
                gsmSignalStrength = ((Integer) signalStrength.getClass().getMethod("getDbm", new Class[0]).invoke(signalStrength, new Object[0])).intValue();
                // -90..0 dBm gives 3, so -85 gives 3. -100..-91 gives 2, so -95 gives 2. Anything
                // below -100, or above 0, gives 1.
                if (gsmSignalStrength >= -90 && gsmSignalStrength <= 0) {
                    Logger.debug("GameBaseActivity", "GetNetworkSignal: fast大于-90=" + gsmSignalStrength);
                    this.callback.onGetMobileInfoResult(3);
                } else if (gsmSignalStrength < -90 && gsmSignalStrength >= -100) {
                    Logger.debug("GameBaseActivity", "GetNetworkSignal: fast小于-90=" + gsmSignalStrength);
                    this.callback.onGetMobileInfoResult(2);
                } else {
                    Logger.debug("GameBaseActivity", "GetNetworkSignal: fast其他=" + gsmSignalStrength);
                    this.callback.onGetMobileInfoResult(1);
                }
            } catch (NoSuchMethodException e) {
                this.callback.onGetMobileInfoResult(1);
            } catch (IllegalAccessException e) {
                this.callback.onGetMobileInfoResult(1);
            } catch (InvocationTargetException e) {
                this.callback.onGetMobileInfoResult(1);
            } catch (Exception e) {
                this.callback.onGetMobileInfoResult(1);
            }
        } else {
            // Off 4G the GSM strength is read only for the logs; the level sent is fixed at 1.
            gsmSignalStrength = signalStrength.getGsmSignalStrength();
            this.callback.onGetMobileInfoResult(1);
            Logger.debug("GameBaseActivity", "GetNetworkSignal: slow1=" + gsmSignalStrength);
        }
        Logger.debug("GameBaseActivity", "GetNetworkSignal " + "当前为" + networkLabel + "，信号强度=" + gsmSignalStrength);
    }
}
