/*
 * Binder interface for the download service, with calls to start a download and to register or
 * unregister completion listeners. Stub, which the service's binder extends, maps transaction
 * codes 1, 2 and 3 back onto download, registerListener and unregisterListener. Proxy writes the
 * same codes and arguments as one-way transactions, and Default does nothing. The descriptor
 * string written and enforced on both sides has to match for a transaction to be accepted.
 */
package jp.quameto.anitrip.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFileDownloadService extends android.os.IInterface {
  void registerListener(FileDownloadCompleteListener listener) throws RemoteException;
  void unregisterListener(FileDownloadCompleteListener listener) throws RemoteException;
  void download(String key, String file, int retryCount) throws RemoteException;

  public static abstract class Stub extends Binder implements IFileDownloadService {
    /**
     * Returns the fallback that Proxy uses when transact returns false; it stays null unless
     * sDefaultImpl is assigned.
     */
    public static IFileDownloadService getDefaultImpl() {
      return IFileDownloadService.Stub.Proxy.sDefaultImpl;
    }

    public Stub() {
      // Registering the descriptor lets queryLocalInterface return this object to callers in the
      // same process.
      attachInterface(this, "jp.quameto.anitrip.service.IFileDownloadService");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      boolean result;
      // Code 1 is download, 2 is registerListener and 3 is unregisterListener; the interface query
      // returns the descriptor, and other codes go to Binder.
      if (code != 1) {
        if (code != 2) {
          if (code != 3) {
            if (code != IBinder.INTERFACE_TRANSACTION) {
              result = super.onTransact(code, data, reply, flags);
            } else {
              reply.writeString("jp.quameto.anitrip.service.IFileDownloadService");
              result = true;
            }
          } else {
            data.enforceInterface("jp.quameto.anitrip.service.IFileDownloadService");
            // The listener arrives as a binder and is turned back into a listener through
            // asInterface, which gives a Proxy when the listener lives in another process.
            unregisterListener(FileDownloadCompleteListener.Stub.asInterface(data.readStrongBinder()));
            result = true;
          }
        } else {
          data.enforceInterface("jp.quameto.anitrip.service.IFileDownloadService");
          registerListener(FileDownloadCompleteListener.Stub.asInterface(data.readStrongBinder()));
          result = true;
        }
      } else {
        data.enforceInterface("jp.quameto.anitrip.service.IFileDownloadService");
        // Arguments are read in the order Proxy writes them: key, file, then retryCount.
        download(data.readString(), data.readString(), data.readInt());
        result = true;
      }

      return result;
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements IFileDownloadService {
      public static IFileDownloadService sDefaultImpl;
      private IBinder remote;

      @Override
      public void registerListener(FileDownloadCompleteListener listener) throws RemoteException {
        Parcel obtain = Parcel.obtain();

        try {
          obtain.writeInterfaceToken("jp.quameto.anitrip.service.IFileDownloadService");
          // A null listener is sent as a null binder, and the receiving side turns it back into
          // null through asInterface.
          obtain.writeStrongBinder(listener != null ? listener.asBinder() : null);
          // Flag 1 makes the call one-way, so no reply is read and the caller does not wait for
          // the service.
          if (!remote.transact(2, obtain, null, 1) && IFileDownloadService.Stub.getDefaultImpl() != null) {
            IFileDownloadService.Stub.getDefaultImpl().registerListener(listener);
          }

        } finally {
          // The parcel is recycled on every path, including when transact throws.
          obtain.recycle();
        }

      }

      @Override
      public void unregisterListener(FileDownloadCompleteListener listener) throws RemoteException {
        Parcel obtain = Parcel.obtain();

        try {
          obtain.writeInterfaceToken("jp.quameto.anitrip.service.IFileDownloadService");
          obtain.writeStrongBinder(listener != null ? listener.asBinder() : null);
          if (!remote.transact(3, obtain, null, 1) && IFileDownloadService.Stub.getDefaultImpl() != null) {
            IFileDownloadService.Stub.getDefaultImpl().unregisterListener(listener);
          }

        } finally {
          obtain.recycle();
        }

      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void download(String key, String file, int retryCount) throws RemoteException {
        Parcel obtain = Parcel.obtain();

        try {
          obtain.writeInterfaceToken("jp.quameto.anitrip.service.IFileDownloadService");
          obtain.writeString(key);
          obtain.writeString(file);
          obtain.writeInt(retryCount);
          // Since the call is one-way, an exception thrown by the service's download is not
          // delivered back to this caller.
          if (!remote.transact(1, obtain, null, 1) && IFileDownloadService.Stub.getDefaultImpl() != null) {
            IFileDownloadService.Stub.getDefaultImpl().download(key, file, retryCount);
          }

        } finally {
          obtain.recycle();
        }

      }
    }
  }

  /**
   * Implementation that does nothing, and its asBinder returns null.
   */
  class Default implements IFileDownloadService {
    @Override
    public IBinder asBinder() {
      return null;
    }

    @Override
    public void registerListener(FileDownloadCompleteListener listener) { }

    @Override
    public void unregisterListener(FileDownloadCompleteListener listener) { }

    @Override
    public void download(String key, String file, int retryCount) { }
  }
}
