// Stands in for the backend's CDN: the tab-icon zip, the update APK and picture placeholders, built at run time from data/app.json.
package stubserver;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Serves {@link #ICON_PATH}* (icon zip), {@link #APK_PATH}* (the update package) and
 * {@link #IMAGE_PATH}*.png (a plain picture for the config's ad and header images).
 */
public final class Files implements Handler {

    /** The path that activity/main/MainActivity names; the config's icon entries point here too. */
    static final String ICON_PATH = "/config/config/icons/";
    static final String ICON_URL = "https://cdn.example" + ICON_PATH + "and_icon.zip";
    /** The G1 icon theme (WelcomeActivity, utils/IconUtils): other picture names, a nav logo. */
    static final String ICON_URL_G1 = "https://cdn.example" + ICON_PATH + "and_icon_g1.zip";
    static final String APK_PATH = "/app/download/";
    static final String IMAGE_PATH = "/config/config/img/";
    /** The tab images that utils/TabDrawableFactory looks for, in tab order. */
    private static final String[] TABS = {"ic_xwen", "ic_zbo", "ic_yxiang", "ic_xxing"};
    /** The G1 tab pictures (…_normal, …_focus), in tab order. */
    private static final String[] TABS_G1 = {"icon_news", "icon_image", "icon_quan", "icon_wz", "icon_found"};

    private final State state;

    Files(State state) {
        this.state = state;
    }

    static String apkUrl(String version) {
        return "https://cdn.example" + APK_PATH + "xczxapp-" + version + ".apk";
    }

    @Override
    public Reply handle(Req req) throws IOException {
        JsonObject app = state.data("app.json").getAsJsonObject();
        if (req.path.startsWith(ICON_PATH) && req.path.endsWith(".zip")) {
            // config.json carries the icon version that the config's icon entry announces, and the tab colours.
            JsonObject icon = app.getAsJsonObject("icon");
            JsonObject config = new JsonObject();
            config.addProperty("version", icon.get("ver").getAsLong());
            config.addProperty("tNormalColor", icon.get("tNormalColor").getAsString());
            config.addProperty("tHighlightColor", icon.get("tHighlightColor").getAsString());
            config.addProperty("tBgColor", icon.get("tBgColor").getAsString());
            String dir = icon.get("dir").getAsString();
            Map<String, byte[]> entries = new LinkedHashMap<>();
            entries.put(dir + "config.json", config.toString().getBytes(StandardCharsets.UTF_8));
            boolean g1 = req.path.endsWith("_g1.zip");
            String[] tabs = g1 ? TABS_G1 : TABS;
            for (int i = 0; i < tabs.length; i++) {
                // A dot for each tab, its size growing with the position, in the normal and highlight colours.
                int radius = 14 + 3 * i;
                entries.put(dir + tabs[i] + "_normal.png", png(64, 64, Color.decode(icon.get("tNormalColor").getAsString()), radius));
                entries.put(dir + tabs[i] + (g1 ? "_focus.png" : "_select.png"), png(64, 64, Color.decode(icon.get("tHighlightColor").getAsString()), radius));
            }
            if (g1) {
                for (String logo : new String[]{"icon_nav_logo", "icon_nav_logo_720", "icon_nav_logo_1080"}) {
                    entries.put(dir + logo + ".png", png(240, 64, Color.decode(icon.get("tHighlightColor").getAsString()), 0));
                }
            }
            return Reply.bytes("application/zip", zip(entries));
        }
        if (req.path.startsWith(IMAGE_PATH) && req.path.endsWith(".png")) {
            // Each name gets its own colour, so different pictures tell apart.
            Color color = Color.getHSBColor((req.path.hashCode() & 0xff) / 255f, 0.45f, 0.8f);
            return Reply.bytes("image/png", png(640, 360, color, 0));
        }
        JsonObject release = app.getAsJsonObject("release");
        String version = release.get("version").getAsString();
        if (req.path.equals(APK_PATH + "xczxapp-" + version + ".apk")) {
            // Not an installable package: a small zip that names the version it stands for.
            Map<String, byte[]> entries = new LinkedHashMap<>();
            entries.put("assets/stubserver-release.txt", ("xczxapp " + version + "\n" + release.get("remark").getAsString()).getBytes(StandardCharsets.UTF_8));
            byte[] apk = zip(entries);
            return Reply.bytes("application/vnd.android.package-archive", apk)
                    .header("Content-Disposition", "attachment; filename=\"xczxapp-" + version + ".apk\"");
        }
        return Reply.notFound(req.path);
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Set<String> dirs = new HashSet<>();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                String name = e.getKey();
                // Directory entries first: the app's unzip makes a folder only when it meets its entry.
                for (int i = name.indexOf('/'); i >= 0; i = name.indexOf('/', i + 1)) {
                    if (dirs.add(name.substring(0, i + 1))) {
                        zip.putNextEntry(new ZipEntry(name.substring(0, i + 1)));
                        zip.closeEntry();
                    }
                }
                zip.putNextEntry(new ZipEntry(name));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A PNG of one colour: the whole picture, or a centred dot of the given radius on transparent ground. */
    static byte[] png(int width, int height, Color color, int radius) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        if (radius > 0) {
            g.fillOval(width / 2 - radius, height / 2 - radius, 2 * radius, 2 * radius);
        } else {
            g.fillRect(0, 0, width, height);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
