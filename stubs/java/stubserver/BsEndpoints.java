/* Stand-in server: the endpoints of the Bs area (see StubServer). */
package stubserver;

final class BsEndpoints {
    private BsEndpoints() {
    }

    static void register() {
    }
}
