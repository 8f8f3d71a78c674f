/*
 * Converts JoinedUserMeta to and from a flat JSON object. Both directions use the keys name,
 * source and id, so a serialized value reads back into an equal JoinedUserMeta.
 */
package app.user.meta;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class UserMetaJson {

    @Nullable
    public static final JoinedUserMeta deserializeUserMeta(@NotNull String str) {
        JoinedUserMeta meta;
        try {
            JSONObject json = new JSONObject(str);
            // getString throws when a key is absent, so all three keys are required. The entry
            // point is stored under source and its metadata under id.
            String name = json.getString("name");
            String entryPoint = json.getString("source");
            String metadata = json.getString("id");
            meta = new JoinedUserMeta(name, entryPoint, metadata);
        } catch (Throwable th) {
            // Malformed or incomplete JSON yields no meta
            meta = null;
        }
        return meta;
    }

    @NotNull
    public static final String serialize(@NotNull JoinedUserMeta serialize) {
        // Builds the object from a map with the same three keys that deserializeUserMeta reads.
        JSONObject json = new JSONObject(MapsKt.mapOf(
            new Pair<>("name", serialize.getName()),
            new Pair<>("source", serialize.getEntryPoint()),
            new Pair<>("id", serialize.getEntryPointMetadata())
        ));
        String result = json.toString();
        return result;
    }
}
