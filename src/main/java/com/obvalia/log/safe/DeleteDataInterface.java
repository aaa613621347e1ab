/*
 * Declares a Binder call that sends a process id and a list of path strings to a service. It comes
 * with a Stub for the receiving side, a Proxy for the calling side and a no-op Default.
 * Stub.asInterface turns an IBinder into this interface. The Proxy writes the interface token,
 * then pid, then the list into a Parcel, and Stub.onTransact reads them back in the same order
 * before calling the subclass's deleteData.
 */
package com.obvalia.log.safe;

import android.os.IBinder;
import android.os.IInterface;

import java.util.List;

public interface DeleteDataInterface extends IInterface {
    public void deleteData(int pid, java.util.List pathList)
            throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements DeleteDataInterface {
        /**
         * Interface token that Proxy writes and onTransact checks; both sides must use the same
         * string or enforceInterface rejects the call.
         */
        private static final java.lang.String DESCRIPTOR =
                "com.obvalia.log.safe.DeleteDataInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an DeleteDataInterface interface,
         * generating a proxy if needed.
         */
        public static DeleteDataInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Inside the binder's own process queryLocalInterface returns the Stub itself, so
            // calls go straight to it without parceling; from another process it returns null and
            // a Proxy wraps the binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof DeleteDataInterface) {
                return (DeleteDataInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            String descriptor = DESCRIPTOR;
            // Only user call codes carry an interface token; system codes such as
            // INTERFACE_TRANSACTION are answered without checking one.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                case TRANSACTION_deleteData: {
                    int _arg0;
                    // Reads must mirror the writes in Proxy.deleteData: the int pid first, then
                    // the string list.
                    _arg0 = data.readInt();
                    java.util.List _arg1;
                    _arg1 = data.createStringArrayList();
                    this.deleteData(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements DeleteDataInterface {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }


            @Override
            public void deleteData(int pid, java.util.List pathList)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeStringList(pathList);
                    // Flags 0 make a blocking two-way call, so readException can rethrow any
                    // exception the service wrote into the reply.
                    remote.transact(Stub.TRANSACTION_deleteData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Offset 0 from FIRST_CALL_TRANSACTION; Proxy and onTransact must agree on this code.
         */
        static final int TRANSACTION_deleteData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /**
     * No-op implementation with no binder behind it, so asBinder returns null.
     */
    class Default implements DeleteDataInterface {
        @Override public void deleteData(int pid, List pathList) {
        }

        @Override public IBinder asBinder() {
            return null;
        }
    }
}
