/* Stand-in server: the endpoints of the Download area (see StubServer). */
package stubserver;

final class DownloadEndpoints {
    private DownloadEndpoints() {
    }

    static void register() {
    }
}
