/* Stand-in server: the endpoints of the Transceiver area (see StubServer). */
package stubserver;

final class TransceiverEndpoints {
    private TransceiverEndpoints() {
    }

    static void register() {
    }
}
