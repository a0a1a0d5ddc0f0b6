/*
 * Checks that RepackRuleBuilder.build produces JSON holding the destination APK and a rules array
 * with one object per add call, in call order. Add, rename, delete and key rules carry action
 * codes 0 to 3 and only their own fields.
 */
package com.gh.uacc;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepackRuleBuilderTest {

    @Test
    public void buildsOneRulePerActionInCallOrder() throws Exception {
        JSONObject config = new RepackRuleBuilder()
                .setDestApk("/out/app.apk")
                .addAddRule("/shell/classes.dex", "classes.dex", 8)
                .addRenameRule("classes.dex", "classes2.dex", 0)
                .addDeleteRule("META-INF/CERT.RSA")
                .addKeyRule("k1")
                .build();

        assertEquals("/out/app.apk", config.getString("destApk"));
        JSONArray rules = config.getJSONArray("rules");
        assertEquals(4, rules.length());
        assertRule(rules.getJSONObject(0), "action", 0, "localName", "/shell/classes.dex", "zipEntryName", "classes.dex", "compress", 8);
        assertRule(rules.getJSONObject(1), "action", 1, "oldEntryName", "classes.dex", "newEntryName", "classes2.dex", "compress", 0);
        assertRule(rules.getJSONObject(2), "action", 2, "zipEntryName", "META-INF/CERT.RSA");
        assertRule(rules.getJSONObject(3), "action", 3, "key", "k1");
    }

    /**
     * Fields alternate name and value, and the key count must equal the number of pairs, so a rule
     * with an extra key fails; e.g. eight arguments expect four keys.
     */
    private static void assertRule(JSONObject rule, Object... fields) throws Exception {
        assertEquals(fields.length / 2, rule.length());
        for (int i = 0; i < fields.length; i += 2) {
            assertEquals(fields[i + 1], rule.get((String) fields[i]));
        }
    }
}
