package api;

// SKELETON: to be written
public class TranslationApi {
    public static String fetch(String text, String from, String to) throws Exception {
        return "";
    }
}
