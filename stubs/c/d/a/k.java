// Stand-in: the Kakao sign-in SDK's adapter (a sign-in service is not rebuilt here).
package c.d.a;

public abstract class k {

    /** The SDK's configuration. */
    public abstract g a();
}
