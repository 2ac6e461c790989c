package unnamed;

/**
 * The store server's reply to an update request: its resultCode element, or null when there was
 * no readable reply.
 */
public class StubUpdateResponse {
    private final String resultCode;

    public StubUpdateResponse(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultCode() {
        return resultCode;
    }
}
