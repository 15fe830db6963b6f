// Stand-in: the Kakao sign-in SDK's entry point (a sign-in service is not rebuilt here); it keeps the adapter.
package c.d.a;

public class l {

    private static k adapter;

    public static void a(k sdkAdapter) {
        adapter = sdkAdapter;
    }
}
