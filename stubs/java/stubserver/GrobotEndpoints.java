/* Stand-in server: the endpoints of the Grobot area (see StubServer). */
package stubserver;

final class GrobotEndpoints {
    private GrobotEndpoints() {
    }

    static void register() {
    }
}
