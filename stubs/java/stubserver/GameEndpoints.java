/* Stand-in server: the endpoints of the Game area (see StubServer). */
package stubserver;

final class GameEndpoints {
    private GameEndpoints() {
    }

    static void register() {
    }
}
