// Stand-in for the app's backend server (test and local use only).
package stubserver;

final class ChallengeApi {
    private ChallengeApi() { }

    static void register(StubServer s) { }
}
