// Stand-in for the app's backend server (test and local use only).
package stubserver;

final class CommunityApi {
    private CommunityApi() { }

    static void register(StubServer s) { }
}
