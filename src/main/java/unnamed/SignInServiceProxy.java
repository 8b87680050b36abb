package unnamed;

import android.os.IBinder;

/**
 * Proxy del servizio remoto ISignInService.
 *
 */
public final class SignInServiceProxy extends BinderProxy
{
  /**
   * Crea un proxy di ISignInService.
   *
   * @param remote Componente remoto che implementa l'interfaccia ISignInService
   */
  public SignInServiceProxy(IBinder remote)
  {
    // The descriptor string must match the interface the remote binder implements.
    super(remote, "com.google.android.gms.signin.internal.ISignInService", 0);
  }
}
