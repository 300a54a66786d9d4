package app.quiz;

import okhttp3.OkHttpClient;

/**
 * Builds the HTTP client used for speech downloads; any construction error is rethrown unchecked.
 */
public abstract class UnsafeHttpClients {

    public static OkHttpClient createClient() {
        try {
            // Relies on the platform's default certificate and hostname checks
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
