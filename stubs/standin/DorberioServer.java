package standin;

import com.sun.net.httpserver.Headers;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in Dorberio server for tests, with its state in memory. Under url("/sdk/v1/") and its app
 * id it answers ping (a token for the client id), identify (keeps the customer), check (success
 * when the campaign exists and the Authorization header is a token it issued) and distribute (the
 * campaign's url and background colour, on the same terms). Each answer brings a new token.
 */
public class DorberioServer extends StandInServer {

    private final String prefix;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String[]> campaigns = new ConcurrentHashMap<>();
    /**
     * The client ids that pinged, oldest first.
     */
    public final List<String> pings = new CopyOnWriteArrayList<>();
    /**
     * The identify body last sent for each customer uid.
     */
    public final Map<String, JSONObject> customers = new ConcurrentHashMap<>();

    public DorberioServer(String appId) throws IOException {
        prefix = "/sdk/v1/" + appId + "/";
    }

    /**
     * background may be null: distribute then sends no campaignSetting.
     */
    public void addCampaign(String id, String url, String background) {
        campaigns.put(id, new String[] {url, background});
    }

    @Override
    protected JSONObject answer(String path, Headers headers, JSONObject body) throws Exception {
        if (!path.startsWith(prefix)) {
            return null;
        }
        String[] campaign = campaigns.get(body.optString("campaignId"));
        boolean allowed = campaign != null && tokens.contains(String.valueOf(headers.getFirst("Authorization")));
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JSONObject answer = new JSONObject().put("token", token);
        switch (path.substring(prefix.length())) {
            case "ping":
                pings.add(body.optString("clientId"));
                return answer;
            case "identify":
                customers.put(body.getString("customerUid"), body);
                return answer;
            case "check":
                return answer.put("success", allowed);
            case "distribute":
                if (allowed) {
                    answer.put("url", campaign[0]);
                    if (campaign[1] != null) {
                        answer.put("campaignSetting", new JSONObject().put("widget", new JSONObject()
                                .put("colorScheme", new JSONObject().put("background", campaign[1]))));
                    }
                }
                return answer.put("success", allowed);
            default:
                return null;
        }
    }
}
