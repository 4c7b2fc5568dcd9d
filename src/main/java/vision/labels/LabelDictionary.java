/*
 * Holds fixed label tables for an image classifier and answers lookups on them: a label's
 * category, its Chinese name, its canonical key and a per-label float value. Every table is a
 * static map filled once when the class initializes. The maps are keyed by canonical lower-case
 * labels such as "buildings" or "fruit_3". Free-form input goes through canonicalLabel or
 * toChineseName. Each searches the English synonym table first and the Chinese name table second,
 * then falls back to "other" or to the Chinese name stored for "other". The shown methods read
 * only LABEL_THRESHOLDS among the public maps; the others are membership sets for callers.
 */
package vision.labels;

import java.util.HashMap;
import java.util.Map;

public class LabelDictionary {

    /**
     * Category names handed out by getCategories. The same eight strings, in the same order, open
     * LABELS, so each of them also passes isKnownLabel.
     */
    private static final String[] CATEGORIES = new String[]{
            "animal",
            "cloth",
            "document",
            "food",
            "landscape",
            "people",
            "plant",
            "transportation"
    };

    /**
     * The labels isKnownLabel accepts, through LABEL_SET, which is built from this array. Keys
     * such as "bridge", "kid" or "fruit_1" appear in the other tables but not here. isKnownLabel
     * therefore rejects them, even though categoryOf and toChineseName handle them.
     */
    private static final String[] LABELS = new String[]{
            "animal",
            "cloth",
            "document",
            "food",
            "landscape",
            "people",
            "plant",
            "transportation",

            "airplane",
            "beach",
            "bird",
            "boat",
            "buildings",
            "car",
            "cat",
            "cow",
            "creditcard",
            "crowd",
            "dog",
            "driverlicense",
            "elephant",
            "fish",
            "flower",
            "fruit",
            "horse",
            "idcard",
            "indoor",
            "insect",
            "moon",
            "motobike",
            "mountain",
            "panda",
            "pottedplant",
            "qrcode",
            "rabbit",
            "sky",
            "snow",
            "sun",
            "train",
            "vehicle",
            "waterfall"
    };

    /**
     * Filled in the instance initializer of an anonymous HashMap subclass. Static fields
     * initialize in textual order, so this must stay below LABELS; otherwise the loop would read a
     * null array and class initialization would fail. The value 1 carries no meaning, since only
     * key presence is tested.
     */
    private static final HashMap<String, Integer> LABEL_SET = new HashMap<String, Integer>() {
        {
            for (String label : LABELS) {
                put(label, 1);
            }
        }
    };

    /**
     * Maps each canonical key to one or more Chinese names. Only the first name is what
     * chineseNameOf returns; the later names are only matched as input. For example, the
     * "document" entry holds three names, and canonicalLabel turns any of them into "document".
     */
    private static final HashMap<String, String[]> CHINESE_NAMES = new HashMap<String, String[]>() {
        {
            put("other", new String[]{"其他"});
            put("background", new String[]{"背景"});
            put("airplane", new String[]{"飞机"});
            put("animal", new String[]{"动物"});
            put("aquatic", new String[]{"水生物"});
            put("beach", new String[]{"沙滩"});
            put("bike", new String[]{"自行车"});
            put("bird", new String[]{"鸟类"});
            put("boat", new String[]{"船"});
            put("bridge", new String[]{"桥梁"});
            put("buildings", new String[]{"建筑"});
            put("car", new String[]{"汽车"});
            put("card", new String[]{"卡片"});
            put("cat", new String[]{"猫咪"});
            put("chicken", new String[]{"鸡"});
            put("cloth", new String[]{"衣服"});
            put("costume", new String[]{"服饰"});
            put("cow", new String[]{"牛"});
            put("creditcard", new String[]{"银行卡"});
            put("crowd", new String[]{"人群"});
            put("document", new String[]{"文档", "文本", "纸张"});
            put("dog", new String[]{"狗狗"});
            put("driverlicense", new String[]{"驾驶证"});
            put("duck", new String[]{"鸭子"});
            put("electronic", new String[]{"数码", "电子产品"});
            put("elephant", new String[]{"大象"});
            put("fish", new String[]{"鱼"});
            put("flower", new String[]{"花"});
            put("flowers", new String[]{"花群", "花丛"});
            put("food", new String[]{"食物", "美食"});
            put("fruit", new String[]{"水果"});
            put("fruit_1", new String[]{"1-瓜果类水果"});
            put("fruit_2", new String[]{"2-浆果类水果"});
            put("fruit_3", new String[]{"3-柑橘类水果"});
            put("fruit_4", new String[]{"4-核果类水果"});
            put("fruit_5", new String[]{"5-热带水果1"});
            put("fruit_6", new String[]{"6-热带水果2"});
            put("fruit_7", new String[]{"7-夏季水果"});
            put("horse", new String[]{"马"});
            put("idcard", new String[]{"身份证"});
            put("indoor", new String[]{"室内"});
            put("insect", new String[]{"昆虫"});
            put("kid", new String[]{"小孩", "宝宝"});
            put("landscape", new String[]{"风景"});
            put("leaves", new String[]{"叶子"});
            put("lizard", new String[]{"蜥"});
            put("moon", new String[]{"月亮"});
            put("motobike", new String[]{"摩托车"});
            put("mountain", new String[]{"山川", "山脉"});
            put("panda", new String[]{"大熊猫"});
            put("pants", new String[]{"裤子"});
            put("people", new String[]{"人物"});
            put("people_stream", new String[]{"人潮"});
            put("pig", new String[]{"猪"});
            put("plant", new String[]{"植物"});
            put("pottedplant", new String[]{"盆栽"});
            put("qrcode", new String[]{"二维码"});
            put("rabbit", new String[]{"兔子"});
            put("road", new String[]{"道路", "街道"});
            put("shoe", new String[]{"鞋"});
            put("sky", new String[]{"天空"});
            put("snow", new String[]{"雪景"});
            put("snake", new String[]{"蛇"});
            put("sun", new String[]{"日出日落", "夕阳"});
            put("train", new String[]{"火车"});
            put("transportation", new String[]{"交通"});
            put("vehicle", new String[]{"车辆"});
            put("water", new String[]{"水", "水面"});
            put("waterfall", new String[]{"瀑布"});
            put("z_document", new String[]{"杂物"});
            put("z_drink", new String[]{"饮品"});
            put("z_nature", new String[]{"自然"});
            put("z_sport", new String[]{"运动"});
        }
    };

    /**
     * Maps each canonical key to its English aliases; a lookup matches either the key itself or
     * one of these aliases. Some lists add alternatives, so canonicalLabel("human") gives "people"
     * and canonicalLabel("sunset") gives "sun". A trailing comma such as {"costume",} is legal
     * Java and adds no element.
     */
    private static final HashMap<String, String[]> SYNONYMS = new HashMap<String, String[]>() {
        {
            put("other", new String[]{"other"});
            put("background", new String[]{"background"});
            put("airplane", new String[]{"airplane"});
            put("animal", new String[]{"animal"});
            put("aquatic", new String[]{"aquatic"});
            put("beach", new String[]{"beach"});
            put("bike", new String[]{"bike"});
            put("bird", new String[]{"bird"});
            put("boat", new String[]{"boat"});
            put("bridge", new String[]{"bridge"});
            put("buildings", new String[]{"buildings", "architecture"});
            put("car", new String[]{"car"});
            put("card", new String[]{"card"});
            put("cat", new String[]{"cat"});
            put("chicken", new String[]{"chicken"});
            put("cloth", new String[]{"clothes"});
            put("costume", new String[]{"costume",});
            put("cow", new String[]{"cow"});
            put("creditcard", new String[]{"creditcard",});
            put("crowd", new String[]{"crowd"});
            put("document", new String[]{"document"});
            put("dog", new String[]{"dog",});
            put("driverlicense", new String[]{"driverlicense",});
            put("duck", new String[]{"duck"});
            put("electronic", new String[]{"electronic"});
            put("elephant", new String[]{"elephant"});
            put("fish", new String[]{"fish"});
            put("flower", new String[]{"flower",});
            put("flowers", new String[]{"flowers",});
            put("food", new String[]{"food"});
            put("fruit", new String[]{"fruit",});
            put("fruit_1", new String[]{"fruit_1",});
            put("fruit_2", new String[]{"fruit_2",});
            put("fruit_3", new String[]{"fruit_3",});
            put("fruit_4", new String[]{"fruit_4",});
            put("fruit_5", new String[]{"fruit_5",});
            put("fruit_6", new String[]{"fruit_6",});
            put("fruit_7", new String[]{"fruit_7",});
            put("horse", new String[]{"horse"});
            put("idcard", new String[]{"idcard",});
            put("indoor", new String[]{"indoor",});
            put("insect", new String[]{"insect"});
            put("kid", new String[]{"kid"});
            put("landscape", new String[]{"landscape"});
            put("leaves", new String[]{"leaves",});
            put("lizard", new String[]{"lizard"});
            put("moon", new String[]{"moon"});
            put("motobike", new String[]{"motobike",});
            put("mountain", new String[]{"mountain"});
            put("panda", new String[]{"panda"});
            put("pants", new String[]{"pants"});
            put("people", new String[]{"people", "human","person"});
            put("people_stream", new String[]{"people_stream"});
            put("pig", new String[]{"pig"});
            put("plant", new String[]{"plant"});
            put("pottedplant", new String[]{"pottedplant"});
            put("qrcode", new String[]{"qrcode",});
            put("rabbit", new String[]{"rabbit"});
            put("road", new String[]{"road"});
            put("shoe", new String[]{"shoe",});
            put("sky", new String[]{"sky",});
            put("snow", new String[]{"snow",});
            put("snake", new String[]{"snake"});
            put("sun", new String[]{"sun", "sunset"});
            put("train", new String[]{"train"});
            put("transportation", new String[]{"transportation",});
            put("vehicle", new String[]{"vehicle"});
            put("water", new String[]{"water"});
            put("waterfall", new String[]{"waterfall"});
            put("z_document", new String[]{"z_document"});
            put("z_drink", new String[]{"z_drink"});
            put("z_nature", new String[]{"z_nature"});
            put("z_sport", new String[]{"z_sport"});
        }
    };

    /**
     * Maps a label to its parent in a single hop. The values need not appear in CATEGORIES:
     * "chicken" maps to "bird" and "sun" to "sky". categoryOf does not follow the chain on to
     * "animal" or "landscape".
     */
    private static final HashMap<String, String> CATEGORY_OF = new HashMap<String, String>() {
        {
            put("other", "other");
            put("background", "other");

            put("airplane", "transportation");
            put("animal", "animal");
            put("aquatic", "animal");
            put("beach", "landscape");
            put("bike", "vehicle");
            put("bird", "animal");
            put("boat", "transportation");
            put("bridge", "landscape");
            put("buildings", "landscape");
            put("car", "vehicle");
            put("card", "document");
            put("cat", "animal");
            put("chicken", "bird");
            put("cloth", "cloth");
            put("costume", "costume");
            put("cow", "animal");
            put("creditcard", "document");
            put("crowd", "people");
            put("document", "document");
            put("dog", "animal");
            put("driverlicense", "document");
            put("duck", "bird");
            put("electronic", "electronic");
            put("elephant", "animal");
            put("fish", "animal");
            put("flower", "plant");
            put("flowers", "flower");
            put("food", "food");
            put("fruit", "food");
            put("fruit_1", "fruit");
            put("fruit_2", "fruit");
            put("fruit_3", "fruit");
            put("fruit_4", "fruit");
            put("fruit_5", "fruit");
            put("fruit_6", "fruit");
            put("fruit_7", "fruit");
            put("horse", "animal");
            put("idcard", "document");
            put("indoor", "indoor");
            put("insect", "animal");
            put("kid", "people");
            put("landscape", "landscape");
            put("leaves", "plant");
            put("lizard", "other");
            put("moon", "landscape");
            put("motobike", "vehicle");
            put("mountain", "landscape");
            put("panda", "animal");
            put("pants", "costume");
            put("people", "people");
            put("people_stream", "crowd");
            put("pig", "animal");
            put("plant", "plant");
            put("pottedplant", "plant");
            put("qrcode", "document");
            put("rabbit", "animal");
            put("road", "other");
            put("shoe", "costume");
            put("sky", "landscape");
            put("snow", "landscape");
            put("snake", "other");
            put("sun", "sky");
            put("train", "vehicle");
            put("transportation", "transportation");
            put("vehicle", "transportation");
            put("water", "landscape");
            put("waterfall", "landscape");
            put("z_document", "other");
            put("z_drink", "other");
            put("z_nature", "other");
            put("z_sport", "other");
        }
    };
    /**
     * Membership set in which 1 is only a flag. None of these keys is in LABELS, so isKnownLabel
     * returns false for all of them.
     */
    public final static HashMap<String, Integer> MARKED_LABELS = new HashMap<String, Integer>() {
        {
            put("bridge", 1);
            put("duck", 1);
            put("flowers", 1);
            put("fruit_1", 1);
            put("fruit_2", 1);
            put("fruit_3", 1);
            put("fruit_4", 1);
            put("fruit_5", 1);
            put("fruit_6", 1);
            put("fruit_7", 1);
            put("kid", 1);
            put("pig", 1);
            put("water", 1);
        }
    };
    /**
     * Another flag set with value 1. As with MARKED_LABELS, none of its keys is in LABELS.
     */
    public final static HashMap<String, Integer> EXCLUDED_LABELS = new HashMap<String, Integer>() {
        {
            put("background", 1);
            put("road", 1);
            put("lizard", 1);
            put("snake", 1);
            put("z_document", 1);
            put("z_drink", 1);
            put("z_nature", 1);
            put("z_sport", 1);
        }
    };
    /**
     * Holds every key of EXCLUDED_LABELS plus eight more. The two sets are written out separately,
     * so a label added to one does not appear in the other.
     */
    public final static HashMap<String, Integer> EXCLUDED_LABELS_EXTENDED = new HashMap<String, Integer>() {
        {
            put("background", 1);
            put("road", 1);
            put("lizard", 1);
            put("snake", 1);
            put("z_document", 1);
            put("z_drink", 1);
            put("z_nature", 1);
            put("z_sport", 1);
            put("aquatic", 1);
            put("bike", 1);
            put("chicken", 1);
            put("costume", 1);
            put("leaves", 1);
            put("electronic", 1);
            put("pants", 1);
            put("shoe", 1);
        }
    };
    /**
     * The per-label float values that thresholdOf returns. Labels without an entry, such as
     * "other" and "background", get 3.61f there. The map is public, so any entry other code puts
     * into it changes what thresholdOf returns.
     */
    public final static HashMap<String, Float> LABEL_THRESHOLDS = new HashMap<String, Float>() {
        {
            put("airplane", 4.01f);
            put("animal", 3.61f);
            put("aquatic", 3.61f);
            put("beach", 3.61f);
            put("bike", 3.61f);
            put("bird", 3.61f);
            put("boat", 3.61f);
            put("bridge", 3.61f);
            put("buildings", 3.61f);
            put("car", 3.61f);
            put("card", 3.61f);
            put("cat", 3.61f);
            put("chicken", 3.61f);
            put("cloth", 4.01f);
            put("costume", 3.61f);
            put("cow", 4.01f);
            put("creditcard", 4.21f);
            put("crowd", 4.01f);
            put("document", 3.61f);
            put("dog", 3.61f);
            put("driverlicense", 4.01f);
            put("duck", 4.01f);
            put("electronic", 3.61f);
            put("elephant", 4.01f);
            put("fish", 4.01f);
            put("flower", 3.61f);
            put("food", 4.21f);
            put("fruit", 4.51f);
            put("fruit_1", 4.51f);
            put("fruit_2", 4.51f);
            put("fruit_3", 4.51f);
            put("fruit_4", 4.51f);
            put("fruit_5", 4.51f);
            put("fruit_6", 4.51f);
            put("fruit_7", 4.51f);
            put("horse", 4.55f);
            put("idcard", 4.01f);
            put("indoor", 3.61f);
            put("insect", 3.61f);
            put("kid", 4.01f);
            put("landscape", 3.61f);
            put("leaves", 3.61f);
            put("lizard", 3.61f);
            put("moon", 4.01f);
            put("motobike", 4.01f);
            put("mountain", 3.61f);
            put("panda", 4.11f);
            put("pants", 3.61f);
            put("people", 4.01f);
            put("people_stream", 4.01f);
            put("pig", 3.61f);
            put("plant", 3.61f);
            put("pottedplant", 4.01f);
            put("qrcode", 4.21f);
            put("rabbit", 3.61f);
            put("road", 3.61f);
            put("shoe", 3.61f);
            put("sky", 3.61f);
            put("snow", 4.01f);
            put("snake", 3.61f);
            put("sun", 3.61f);
            put("train", 4.01f);
            put("transportation", 3.61f);
            put("vehicle", 3.61f);
            put("water", 3.61f);
            put("waterfall", 4.01f);
            put("z_document", 3.61f);
            put("z_drink", 3.61f);
            put("z_nature", 3.61f);
            put("z_sport", 3.61f);
        }
    };

    /**
     * Returns a new array on each call, so writes by the caller leave LABELS unchanged.
     */
    public static String[] getLabels() {
        String[] rst = new String[LABELS.length];
        System.arraycopy(LABELS, 0, rst, 0, LABELS.length);
        return rst;
    }

    /**
     * Does one lookup in CATEGORY_OF. Any unlisted label gives "other", and so does null, because
     * HashMap accepts null in containsKey.
     */
    public static String categoryOf(String label) {
        if (CATEGORY_OF.containsKey(label)) {
            return CATEGORY_OF.get(label);
        } else {
            return "other";
        }
    }

    /**
     * Gives the first Chinese name of a canonical key. An unknown key gets the same string that is
     * stored as the Chinese name of "other".
     */
    private static String chineseNameOf(String label) {
        if (CHINESE_NAMES.containsKey(label)) {
            return CHINESE_NAMES.get(label)[0];
        }
        return "其他";
    }

    /**
     * Resolves English or Chinese input to one Chinese name in two passes. Pass one walks SYNONYMS
     * and, on a match, returns the first Chinese name of that key. Pass two returns the input
     * itself when it equals any Chinese name. Example: "Buildings" lowers to the key "buildings"
     * and maps to its name. "Architecture" fails both checks because its alias is stored in lower
     * case, so it reaches the fallback. Null input throws NullPointerException at toLowerCase.
     */
    public static String toChineseName(String iLabel) {
        // only the canonical key is compared in lower case; synonyms are matched as given
        String lowerLabel = iLabel.toLowerCase();
        for (Map.Entry<String, String[]> entry : SYNONYMS.entrySet()) {
            String canonicalLabel = entry.getKey();
            String[] syns = entry.getValue();
            if (canonicalLabel.equals(lowerLabel)) {
                return chineseNameOf(canonicalLabel);
            }
            for(String syn: syns){
                if(syn.equals(iLabel)){
                    return chineseNameOf(canonicalLabel);
                }
            }
        }
        // Chinese input is compared exactly. A match returns the given string, so a secondary
        // name, such as the third one in the document entry, comes back as itself rather than as
        // the entry's first name.
        for(Map.Entry<String, String[]> entry: CHINESE_NAMES.entrySet()){
            String canonicalLabel = entry.getKey();
            String[] syns = entry.getValue();
            for(String syn: syns){
                if(syn.equals(iLabel)){
                    return syn;
                }
            }
        }
        // This is the same string stored as the Chinese name of "other".
        return "其他";
    }

    /**
     * Maps English or Chinese input to its canonical key. Unlike toChineseName, aliases are
     * compared with the lower-cased input, so "Architecture" yields "buildings". The Chinese pass
     * uses the input unchanged. Unmatched input returns "other", and null throws at toLowerCase.
     */
    public static String canonicalLabel(String iLabel) {
        String lowerLabel = iLabel.toLowerCase();
        for (Map.Entry<String, String[]> entry : SYNONYMS.entrySet()) {
            String canonicalLabel = entry.getKey();
            String[] syns = entry.getValue();
            if (canonicalLabel.equals(lowerLabel)) {
                return canonicalLabel;
            }
            for (String syn : syns) {
                if (syn.equals(lowerLabel)) {
                    return canonicalLabel;
                }
            }
        }
        for(Map.Entry<String, String[]> entry: CHINESE_NAMES.entrySet()){
            String canonicalLabel = entry.getKey();
            String[] syns = entry.getValue();
            for(String syn: syns){
                if(syn.equals(iLabel)){
                    return canonicalLabel;
                }
            }
        }
        return "other";
    }

    /**
     * Tests the exact, case-sensitive key, so "cat" is true and "Cat" is false.
     */
    public static boolean isKnownLabel(String iLabel) {
        return LABEL_SET.containsKey(iLabel);
    }

    /**
     * "horse" gives 4.55f. "other", any unlisted label and null all give 3.61f.
     */
    public static float thresholdOf(String label) {
        if (LABEL_THRESHOLDS.containsKey(label)) {
            return LABEL_THRESHOLDS.getOrDefault(label, 3.61f);
        }
        return 3.61f;
    }

    /**
     * Like getLabels, returns a copy so the CATEGORIES array cannot be changed through it.
     */
    public static String[] getCategories() {
        String[] rst = new String[CATEGORIES.length];
        System.arraycopy(CATEGORIES, 0, rst, 0, CATEGORIES.length);
        return rst;
    }

    /**
     * Runs a substring search over every English alias and every Chinese name, and returns a map
     * from each matching string to its canonical key. The query is lower-cased first, while stored
     * strings are used as they are. For example, "fruit" matches "fruit" and "fruit_1" through
     * "fruit_7", giving eight entries, each mapped to its own key. A query that matches nothing
     * returns an empty map, not null.
     */
    public static Map<String, String> searchSynonyms(String iLabel) {
        Map<String, String> rst = new HashMap<>();
        iLabel = iLabel.toLowerCase();
        for (Map.Entry<String, String[]> entry : SYNONYMS.entrySet()) {
            String canonicalLabel = entry.getKey();
            String[] syns = entry.getValue();
            for (String syn : syns) {
                if (syn.contains(iLabel)) {
                    rst.put(syn, canonicalLabel);
                }
            }
        }
        // Reuses the lower-cased query; lower-casing leaves Chinese characters unchanged, so
        // Chinese queries still match here.
        for(Map.Entry<String, String[]> entry: CHINESE_NAMES.entrySet()){
            String canonicalLabel = entry.getKey();
            String[] syns = entry.getValue();
            for(String syn: syns){
                if(syn.contains(iLabel)){
                    rst.put(syn, canonicalLabel);
                }
            }
        }
        return rst;
    }

}
