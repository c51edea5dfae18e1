// Stand-in for the app's backend server (test and local use only).
package stubserver;

final class ShopApi {
    private ShopApi() { }

    static void register(StubServer s) { }
}
