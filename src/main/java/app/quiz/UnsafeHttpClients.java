package app.quiz;

import r3.x_2;

/**
 * Builds the HTTP client used for speech downloads; any construction error is rethrown unchecked.
 */
public abstract class UnsafeHttpClients {

    public static x_2 createClient() {
        try {
            // Relies on the platform's default certificate and hostname checks
            x_2.a_2 builder = new x_2.a_2();

            x_2 okHttpClient = builder.a();
            return okHttpClient;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
