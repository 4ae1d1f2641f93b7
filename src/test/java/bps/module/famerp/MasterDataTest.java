/*
 * HTTP tests for the three master data kinds: category, customer and document type. All three
 * share one URL layout under /famerp/<kind>: an add form, a save by POST to the base path, an edit
 * page by id, a list with sort and reset, list.json, and delete. Deletion is checked as a flag:
 * the record leaves the HTML list but stays in list.json with deleted set to true.
 */
package bps.module.famerp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

class MasterDataTest {
    private static final List<String> KINDS = List.of("category", "customer", "document_type");

    /**
     * Finds an id by an exact name match in list.json. Each name carries the kind, so the three
     * parameterized runs cannot match each other's records.
     */
    private static long idOf(Host.Session admin, String base, String name) throws Exception {
        for (JsonNode row : new ObjectMapper().readTree(admin.get(base + "/list.json").body()))
            if (row.get("name").asText().equals(name))
                return row.get("id").asLong();
        throw new AssertionError(name + " not in " + base + "/list.json");
    }

    @ParameterizedTest
    @ValueSource(strings = { "category", "customer", "document_type" })
    void addEditListAndDelete(String kind) throws Exception {
        Host.Session admin = new Host.Session("admin");
        String base = "/famerp/" + kind;
        assertTrue(admin.get(base + "/add").body().contains("name=\"name\""));
        // A form posted without an id creates a record and redirects.
        assertEquals(302, admin.post(base, Map.of("name", "Alpha " + kind, "save", "")).statusCode());
        admin.post(base, Map.of("name", "Beta " + kind, "save", ""));
        long alpha = idOf(admin, base, "Alpha " + kind);
        long beta = idOf(admin, base, "Beta " + kind);

        assertTrue(admin.get(base + "/" + alpha).body().contains("value=\"Alpha " + kind + "\""));
        // A post with an id edits that record. The ä in the new name checks that UTF-8 survives
        // form encoding and rendering.
        admin.post(base, Map.of("id", "" + alpha, "name", "Verträge " + kind, "save", ""));
        // Sorted by name in descending order, "Verträge …" must come before "Beta …" because V
        // sorts after B, and the old name must be gone.
        String list = admin.get(base + "/list?order=name&asc=false").body();
        int edited = list.indexOf("Verträge " + kind);
        assertTrue(edited >= 0 && edited < list.indexOf("Beta " + kind), list);
        assertFalse(list.contains("Alpha " + kind));

        assertEquals(302, admin.get(base + "/delete/" + beta).statusCode());
        list = admin.get(base + "/list").body();
        assertTrue(list.indexOf(base + "/" + alpha + "\"") > 0);
        assertFalse(list.contains("Beta " + kind));
        // The substring check expects name to come directly before deleted in the JSON output.
        assertTrue(admin.get(base + "/list.json").body().contains("\"name\":\"Beta " + kind + "\",\"deleted\":true"));
        assertEquals(302, admin.get(base + "/list?reset").statusCode());
    }

    @Test
    void errorPaths() throws Exception {
        Host.Session admin = new Host.Session("admin");
        Host.Session user = new Host.Session("user");
        for (String kind : KINDS) {
            String base = "/famerp/" + kind;
            // Fetching the add form first gives the session a current CSRF token for the POST
            // below.
            admin.get(base + "/add");
            assertTrue(admin.get(base + "/999999").headers().firstValue("Location").get().endsWith(base + "/list"));
            assertEquals(302, admin.get(base + "/delete/999999").statusCode());
            assertTrue(admin.get(base + "/list").body().contains("The record was not found."));
            String form = admin.post(base, Map.of("id", "abc", "name", "Delta", "save", "")).body();
            assertTrue(form.contains("class=\"error\"") && form.contains("value=\"Delta\""), form);
            assertEquals(403, user.get(base + "/list").statusCode());
        }
    }
}
