/*
 * Stand-in for the Play Store's install referrer service, which is not here: the Binder that the
 * real install referrer client binds to. It answers the client's one call with the referrer it
 * was made with. Nothing registers it but a test.
 */
package com.google.android.finsky.externalreferrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

public class GetInstallReferrerService extends Binder {
    private static final String DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
    private final String referrer;

    public GetInstallReferrerService(String referrer) {
        this.referrer = referrer;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        Bundle details = new Bundle();
        details.putString("install_referrer", referrer);
        reply.writeNoException();
        reply.writeInt(1);
        details.writeToParcel(reply, 0);
        return true;
    }
}
