// Single-file Java program run by build/android-prep.sh: java build/ResDedupe.java [-r RESDIR] RESDIR...
//
// aapt fails when two res dirs define the same <attr> with different formats or enum/flag values
// (the androidx and the support 28 sets define about 500 attrs each). Given the res dirs in priority
// order, this keeps the first definition of every non-android attr, widened to the union of all
// formats and enum/flag values met; every later definition becomes a plain reference
// (<attr name="x"/>) inside a declare-styleable, or is dropped at top level. Files are rewritten in
// place (pass copies such as target/aar/*/res), except those of a dir given with -r (src/main/res):
// those are read and never changed; a definition there wins as it stands.

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ResDedupe {

    /** Everything known about one attr name over all dirs. */
    static class AttrInfo {
        Element keeper;                                  // the definition that stays
        final Set<String> formats = new LinkedHashSet<>();
        String childKind;                                // "enum" or "flag"
        final Map<String, String> values = new LinkedHashMap<>();
        final List<Element> others = new ArrayList<>();  // all other occurrences
    }

    static final Map<String, AttrInfo> ATTRS = new LinkedHashMap<>();
    static final Map<Document, File> DOCS = new LinkedHashMap<>();
    static final Set<Document> CHANGED = new LinkedHashSet<>();
    static final Set<Document> READ_ONLY = new LinkedHashSet<>();

    public static void main(String[] args) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(false);
        dbf.setExpandEntityReferences(false);
        for (int i = 0; i < args.length; i++) {
            boolean readOnly = args[i].equals("-r");
            String dir = readOnly ? args[++i] : args[i];
            File[] sub = new File(dir).listFiles();
            if (sub == null) continue;
            java.util.Arrays.sort(sub);
            for (File d : sub) {
                if (!d.isDirectory() || !d.getName().startsWith("values")) continue;
                File[] files = d.listFiles((f, n) -> n.endsWith(".xml"));
                if (files == null) continue;
                java.util.Arrays.sort(files);
                for (File f : files) {
                    byte[] bytes = Files.readAllBytes(f.toPath());
                    if (!new String(bytes, "UTF-8").contains("<attr")) continue;
                    Document doc = dbf.newDocumentBuilder().parse(f);
                    DOCS.put(doc, f);
                    if (readOnly) READ_ONLY.add(doc);
                    scan(doc.getDocumentElement());
                }
            }
        }
        int widened = 0, reduced = 0;
        for (Map.Entry<String, AttrInfo> e : ATTRS.entrySet()) {
            AttrInfo info = e.getValue();
            if (info.others.isEmpty()) continue;
            if (widen(info)) widened++;
            for (Element other : info.others) {
                if (READ_ONLY.contains(other.getOwnerDocument())) continue;
                Node parent = other.getParentNode();
                boolean inStyleable = parent instanceof Element
                        && ((Element) parent).getTagName().equals("declare-styleable");
                if (inStyleable) {
                    if (!isDefinition(other)) continue;  // already a reference
                    Element ref = other.getOwnerDocument().createElement("attr");
                    ref.setAttribute("name", other.getAttribute("name"));
                    parent.replaceChild(ref, other);
                } else {
                    parent.removeChild(other);
                }
                CHANGED.add(other.getOwnerDocument());
                reduced++;
            }
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        for (Document doc : CHANGED) {
            File f = DOCS.get(doc);
            try (var out = Files.newOutputStream(f.toPath())) {
                t.transform(new DOMSource(doc), new StreamResult(out));
            }
        }
        System.out.println("ResDedupe: " + ATTRS.size() + " attrs, " + reduced + " duplicate definitions reduced, "
                + widened + " widened, " + CHANGED.size() + " files rewritten");
    }

    static boolean isDefinition(Element attr) {
        if (!attr.getAttribute("format").isEmpty()) return true;
        for (Node c = attr.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element) return true;
        return false;
    }

    /** Walks <resources>: top-level attrs and attrs inside declare-styleable. */
    static void scan(Element root) {
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element el = (Element) n;
            if (el.getTagName().equals("attr")) {
                record(el, true);
            } else if (el.getTagName().equals("declare-styleable")) {
                for (Node c = el.getFirstChild(); c != null; c = c.getNextSibling())
                    if (c instanceof Element && ((Element) c).getTagName().equals("attr")) record((Element) c, false);
            }
        }
    }

    static void record(Element attr, boolean topLevel) {
        String name = attr.getAttribute("name");
        if (name.isEmpty() || name.startsWith("android:")) return;
        AttrInfo info = ATTRS.computeIfAbsent(name, k -> new AttrInfo());
        boolean def = isDefinition(attr);
        if (!def && !topLevel) return;  // a plain reference inside a styleable: nothing to do
        for (String f : attr.getAttribute("format").split("\\|")) if (!f.isBlank()) info.formats.add(f.trim());
        for (Node c = attr.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (!(c instanceof Element)) continue;
            Element v = (Element) c;
            if (info.childKind == null) info.childKind = v.getTagName();
            info.values.putIfAbsent(v.getAttribute("name"), v.getAttribute("value"));
        }
        if (info.keeper == null) {
            info.keeper = attr;
        } else if (def && !isDefinition(info.keeper)) {
            // a real definition beats an earlier bare top-level <attr name="x"/>
            info.others.add(info.keeper);
            info.keeper = attr;
        } else {
            info.others.add(attr);
        }
    }

    /** Gives the keeper the union of formats and enum/flag values; true if it changed. */
    static boolean widen(AttrInfo info) {
        Element k = info.keeper;
        if (READ_ONLY.contains(k.getOwnerDocument())) {
            Set<String> own = new LinkedHashSet<>(), names = new LinkedHashSet<>();
            for (String f : k.getAttribute("format").split("\\|")) if (!f.isBlank()) own.add(f.trim());
            for (Node c = k.getFirstChild(); c != null; c = c.getNextSibling())
                if (c instanceof Element) names.add(((Element) c).getAttribute("name"));
            if (!own.containsAll(info.formats) || !names.containsAll(info.values.keySet()))
                System.out.println("ResDedupe: warning: attr " + k.getAttribute("name") + " in " + DOCS.get(k.getOwnerDocument())
                        + " is narrower than the libraries' (formats " + info.formats + ", values " + info.values.keySet()
                        + "); write <attr name=\"" + k.getAttribute("name") + "\"/> there to reuse theirs");
            return false;
        }
        boolean changed = false;
        if (!info.formats.isEmpty()) {
            String union = String.join("|", info.formats);
            if (!union.equals(k.getAttribute("format"))) {
                Set<String> own = new LinkedHashSet<>();
                for (String f : k.getAttribute("format").split("\\|")) if (!f.isBlank()) own.add(f.trim());
                if (!own.equals(info.formats)) {
                    k.setAttribute("format", union);
                    changed = true;
                }
            }
        }
        if (!info.values.isEmpty()) {
            Set<String> have = new LinkedHashSet<>();
            for (Node c = k.getFirstChild(); c != null; c = c.getNextSibling())
                if (c instanceof Element) have.add(((Element) c).getAttribute("name"));
            for (Map.Entry<String, String> v : info.values.entrySet()) {
                if (have.contains(v.getKey())) continue;
                Element child = k.getOwnerDocument().createElement(info.childKind);
                child.setAttribute("name", v.getKey());
                child.setAttribute("value", v.getValue());
                k.appendChild(child);
                changed = true;
            }
        }
        if (changed) CHANGED.add(k.getOwnerDocument());
        return changed;
    }
}
