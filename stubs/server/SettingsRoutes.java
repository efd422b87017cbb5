// Part of the backend replacement (see Backend.java): the endpoints of the settings: the database update.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class SettingsRoutes {

    static final String DATABASE_PATH = "/delicacy/db/android_delicacy_update.db";

    static void register(final Backend backend) {
        // Where the current store database is.
        backend.routes.put("/delicacy/android_db_info.php",
                request -> new JSONObject().put("URL", "http://cache.app.example" + DATABASE_PATH));

        // The current store database: the bundled sample and the stores added since (seed "database").
        backend.routes.put(DATABASE_PATH, request -> database(backend.seed.getJSONObject("database").getJSONArray("added")));
    }

    /**
     * Builds the database file with sqlite3: the bundled sample's script, then the added stores,
     * imported as CSV (named by their columns) and copied into the store table.
     */
    static byte[] database(JSONArray added) throws Exception {
        List<String> columns = Backend.keys(added.getJSONObject(0));
        StringBuilder csv = new StringBuilder(String.join(",", columns)).append('\n');
        for (int i = 0; i < added.length(); i++) {
            List<String> values = new ArrayList<String>();
            for (String column : columns) {
                values.add('"' + added.getJSONObject(i).get(column).toString().replace("\"", "\"\"") + '"');
            }
            csv.append(String.join(",", values)).append('\n');
        }
        File dir = new File(Backend.TLS_DIR);
        dir.mkdirs();
        File csvFile = new File(dir, "added.csv");
        File db = new File(dir, "android_delicacy_update.db");
        Files.write(csvFile.toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));
        db.delete();
        Process sqlite = new ProcessBuilder("sqlite3", db.getPath()).redirectErrorStream(true).start();
        OutputStream script = sqlite.getOutputStream();
        script.write((".bail on\n.read src/main/db/delicacy.sql\n.import --csv " + csvFile.getPath() + " added\n"
                + "INSERT INTO delicacy (" + String.join(",", columns) + ") SELECT * FROM added;\nDROP TABLE added;\n")
                .getBytes(StandardCharsets.UTF_8));
        script.close();
        String output = new String(Backend.readAll(sqlite.getInputStream()), StandardCharsets.UTF_8);
        if (sqlite.waitFor() != 0 || !output.isEmpty()) {
            throw new IllegalStateException("sqlite3 failed: " + output);
        }
        return Files.readAllBytes(db.toPath());
    }
}
