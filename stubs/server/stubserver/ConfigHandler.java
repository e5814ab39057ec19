// Stands in for the backend's app-configuration calls: G3 /xctt5.0/config/?act=AND&ver=, G1/G2 /config/?act=AND.
package stubserver;

import com.google.gson.JsonObject;

/**
 * Starts from the generation's data file (config-g3.json, or config-g1g2.json whose keys serve both
 * the G1 ConfigBean and the G2 ConfigureBean) and fills in what depends on the request and on the
 * release and icon data: the update entry (its force flag from the client's ver against the lowest
 * supported version, its download URL), the icon entry and the cache version.
 */
public final class ConfigHandler implements Handler {

    static final int G3 = 3;
    static final int G1_G2 = 1;

    private final State state;
    private final int generation;

    ConfigHandler(State state, int generation) {
        this.state = state;
        this.generation = generation;
    }

    @Override
    public Reply handle(Req req) throws Exception {
        if (!"AND".equals(req.param("act"))) {
            return Reply.text(400, "stubserver: config is served for act=AND only");
        }
        JsonObject app = state.data("app.json").getAsJsonObject();
        JsonObject release = app.getAsJsonObject("release");
        JsonObject icon = app.getAsJsonObject("icon");
        String latest = release.get("version").getAsString();
        String clientVer = req.param("ver");
        // A client older than the lowest supported version must update; an unknown one is not forced.
        int force = !clientVer.isEmpty() && compareVersions(clientVer, release.get("minVersion").getAsString()) < 0 ? 1 : 0;

        JsonObject update = new JsonObject();
        update.addProperty("ver", release.get("key").getAsString());
        update.addProperty("clientver", latest);
        update.addProperty("force", force);
        update.addProperty("rsm", Files.apkUrl(latest));
        update.addProperty("remark", release.get("remark").getAsString());

        JsonObject iconEntry = new JsonObject();
        iconEntry.addProperty("url", Files.ICON_URL);
        iconEntry.addProperty("ver", icon.get("ver").getAsLong());
        iconEntry.addProperty("turn", icon.get("turn").getAsInt());

        JsonObject config;
        if (generation == G3) {
            config = state.data("config-g3.json").getAsJsonObject();
            config.addProperty("cacheVer", app.get("cacheVer").getAsString());
            config.add("updateEntity", update);
            config.add("iconEntity", iconEntry);
        } else {
            config = state.data("config-g1g2.json").getAsJsonObject();
            // G1 reads cacheVer, versionBean and iconBean.version/zipUrl; G2 reads clearVer, updateBean and iconBean.ver.
            config.addProperty("cacheVer", app.get("cacheVer").getAsString());
            config.addProperty("clearVer", Integer.parseInt(app.get("cacheVer").getAsString()));
            config.addProperty("version", latest);
            config.add("updateBean", update);
            JsonObject versionBean = new JsonObject();
            versionBean.addProperty("version", latest);
            versionBean.addProperty("explain", release.get("remark").getAsString());
            versionBean.addProperty("apkUrl", Files.apkUrl(latest));
            config.add("versionBean", versionBean);
            iconEntry.addProperty("version", icon.get("ver").getAsLong());
            iconEntry.addProperty("zipUrl", Files.ICON_URL_G1);
            config.add("iconBean", iconEntry);
        }
        return Reply.json(config);
    }

    /** Compares dotted version names number by number ("4.10" > "4.9"); missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
