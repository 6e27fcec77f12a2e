package my.com.pririvo.ecoupon.parking.model.beans;

/**
 * One agent near a position. The coordinates come as text.
 */
public class AgentLocation {
    private String agentname;
    private String agentaddr;
    /**
     * Kept as received text; anything placing an agent must first parse these into numbers.
     */
    private String latitude;
    private String longitude;

    public String getAgentname() {
        return agentname;
    }

    public String getAgentaddr() {
        return agentaddr;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
