/*
 * Stand-in for Google Play services' advertising id service, which is not here. The id is a
 * random UUID, made once and kept for the process.
 */
package play.services.ads.identifier.client.lookup;

import android.content.Context;

import java.util.UUID;

public class AdIdReader {
    private static final AdIdReader INSTANCE = new AdIdReader();
    private final String id = UUID.randomUUID().toString();

    public static AdIdReader read(Context context) {
        return INSTANCE;
    }

    public String getId() {
        return id;
    }
}
