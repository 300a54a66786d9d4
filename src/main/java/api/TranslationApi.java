package api;

import android.content.Context;

import java.io.IOException;

import app.quiz.Settings;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the translation service (at Settings.getTranslationUrl) for the translations of a word.
 */
public class TranslationApi {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Returns the main translation, then "\n\n###dict" and all translations one a line; "" for an
     * unknown word. Without a service address it fails as without a network.
     */
    public static String fetch(Context context, String text, String from, String to) throws Exception {
        String address = Settings.getInstance(context).getTranslationUrl();
        HttpUrl url = HttpUrl.parse(address + "/translate");
        if (url == null) {
            throw new IOException("No translation service at \"" + address + "\"");
        }
        url = url.newBuilder().addQueryParameter("from", from).addQueryParameter("to", to)
                .addQueryParameter("q", text).build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Translation service answered " + response.code());
            }
            return response.body().string();
        }
    }
}
