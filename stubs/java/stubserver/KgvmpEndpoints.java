/* Stand-in server: the endpoints of the Kgvmp area (see StubServer). */
package stubserver;

final class KgvmpEndpoints {
    private KgvmpEndpoints() {
    }

    static void register() {
    }
}
