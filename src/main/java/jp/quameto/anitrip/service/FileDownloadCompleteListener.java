/*
 * Binder interface through which the download service reports a finished download as its key and a
 * success flag. Stub is the receiving side: asInterface gives callers either the local object or a
 * Proxy, and onTransact unpacks transaction 1 into onFileDownloaded. Proxy is the sending side and
 * writes the same fields in the same order as a one-way call. Default is an implementation that
 * does nothing.
 */
package jp.quameto.anitrip.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FileDownloadCompleteListener extends android.os.IInterface {
  void onFileDownloaded(String key, boolean success) throws RemoteException;

  public static abstract class Stub extends Binder implements FileDownloadCompleteListener {
    /**
     * Returns the fallback that Proxy uses when transact fails; it stays null unless sDefaultImpl
     * is assigned.
     */
    public static FileDownloadCompleteListener getDefaultImpl() {
      return FileDownloadCompleteListener.Stub.Proxy.sDefaultImpl;
    }

    public Stub() {
      // Registering the descriptor lets queryLocalInterface return this object to callers in the
      // same process.
      attachInterface(this, "jp.quameto.anitrip.service.FileDownloadCompleteListener");
    }

    /**
     * Returns null for a null binder. A binder from the same process yields the Stub itself, so
     * calls skip parceling, while a remote binder is wrapped in a Proxy.
     */
    public static FileDownloadCompleteListener asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      } else {
        IInterface iInterface = binder.queryLocalInterface("jp.quameto.anitrip.service.FileDownloadCompleteListener");
        return iInterface instanceof FileDownloadCompleteListener ? (FileDownloadCompleteListener)iInterface : new FileDownloadCompleteListener.Stub.Proxy(binder);
      }
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Code 1 is the only method; the interface query is answered with the descriptor, and any
      // other code goes to Binder.
      if (code != 1) {
        if (code != IBinder.INTERFACE_TRANSACTION) {
          return super.onTransact(code, data, reply, flags);
        } else {
          reply.writeString("jp.quameto.anitrip.service.FileDownloadCompleteListener");
          return true;
        }
      } else {
        data.enforceInterface("jp.quameto.anitrip.service.FileDownloadCompleteListener");
        // The read order must match Proxy's write order: the string key first, then an int where
        // any non-zero value means success.
        onFileDownloaded(data.readString(), data.readInt() != 0);
        return true;
      }
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements FileDownloadCompleteListener {
      public static FileDownloadCompleteListener sDefaultImpl;
      private IBinder remote;

      Proxy(IBinder binder) {
        remote = binder;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void onFileDownloaded(String key, boolean value) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
          obtain.writeInterfaceToken("jp.quameto.anitrip.service.FileDownloadCompleteListener");
          obtain.writeString(key);
          obtain.writeInt(value ? 1 : 0);
          // Flag 1 is FLAG_ONEWAY, so no reply parcel is passed and the caller does not wait for
          // the listener. If transact returns false and a default implementation is set, that
          // implementation handles the call locally.
          if (!remote.transact(1, obtain, null, 1) && FileDownloadCompleteListener.Stub.getDefaultImpl() != null) {
            FileDownloadCompleteListener.Stub.getDefaultImpl().onFileDownloaded(key, value);
            return;
          }
        } finally {
          // The parcel is recycled on every path, including when transact throws.
          obtain.recycle();
        }

      }
    }

  }

  class Default implements FileDownloadCompleteListener {
    @Override
    public IBinder asBinder() {
      return null;
    }

    @Override
    public void onFileDownloaded(String key, boolean success) { }
  }
}
