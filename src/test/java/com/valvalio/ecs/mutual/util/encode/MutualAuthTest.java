/*
 * Tests of MutualAuth token encoding and validation, with the local server started once for the
 * class. A token is expected to round-trip the user's fields, including a null areaCode. Refusals
 * have their own result codes: 4 for an empty systemId, 5 for an unknown one, 3 for a token signed
 * with another system's code, and 2 for the fixed Base64 string and for a token with swapped user
 * data. The forged tokens are built from the decoded real token, whose three parts are joined by
 * "m|x".
 */
package com.valvalio.ecs.mutual.util.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valvalio.ecs.mutual.util.bean.AuthInfo;
import com.valvalio.ecs.mutual.util.bean.AuthResult;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Base64;

import standin.StandInServer;

public class MutualAuthTest {

    /**
     * BeforeClass, so the server is started once for both tests.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    private static AuthInfo info(String systemId) {
        AuthInfo info = new AuthInfo();
        info.setPersonCode("S1001");
        info.setAreaCode("025");
        info.setPersonName("张三");
        info.setSystemId(systemId);
        return info;
    }

    @Test
    public void encodedTokenValidatesBackToTheSameUser() {
        MutualAuth auth = new MutualAuth();
        AuthResult encoded = auth.encode(info("1001"));
        // "0" is the success code for both encode and validate.
        assertEquals("0", encoded.getResultCode());

        AuthResult result = auth.validate(encoded.getCiphertext());
        assertEquals("0", result.getResultCode());
        assertEquals("S1001", result.getAuth().getPersonCode());
        assertEquals("025", result.getAuth().getAreaCode());
        assertEquals("张三", result.getAuth().getPersonName());
        assertEquals("1001", result.getAuth().getSystemId());

        AuthInfo noArea = info("1001");
        noArea.setAreaCode(null);
        noArea.setPersonName(null);
        // Encodes and validates in one step. A null areaCode is expected to come back null, with
        // the other fields intact.
        result = auth.validate(auth.encode(noArea).getCiphertext());
        assertEquals("0", result.getResultCode());
        assertNull(result.getAuth().getAreaCode());
        assertEquals("S1001", result.getAuth().getPersonCode());
    }

    @Test
    public void badSystemIdsAndCiphertextsAreRefused() throws Exception {
        MutualAuth auth = new MutualAuth();
        assertEquals("4", auth.encode(info("")).getResultCode());
        assertEquals("5", auth.encode(info("9999")).getResultCode());
        assertEquals("2", auth.validate("bm90IGEgdG9rZW4=").getResultCode());

        // the parts of a token for system 1001, signed with the auth code of system 1002
        String token = new String(Base64.getDecoder().decode(auth.encode(info("1001")).getCiphertext()), "utf-8");
        // split takes a regex, so the "|" is escaped here, while the joins below use the plain
        // text "m|x".
        String[] parts = token.split("m\\|x");
        // Keeps the first two parts of the real token and recomputes the third with getMd5Auth
        // over another system's code plus getTodayZero. Only the signature part differs.
        String forged = parts[0] + "m|x" + parts[1] + "m|x"
                + new MD5Util().getMd5Auth("weagent-1002-code" + auth.getTodayZero(), 6);
        assertEquals("3", auth.validate(Base64.getEncoder().encodeToString(forged.getBytes("utf-8"))).getResultCode());

        // another user's data in front of the token's own hashes
        String otherUser = Base64.getEncoder().encodeToString(
                "{\"personCode\":\"S1002\",\"areaCode\":\"025\",\"personName\":\"李四\",\"systemId\":\"1001\"}".getBytes("utf-8"));
        // Keeps the token's second and third parts but puts another user's Base64 JSON in front of
        // them.
        String swapped = otherUser + "m|x" + parts[1] + "m|x" + parts[2];
        assertEquals("2", auth.validate(Base64.getEncoder().encodeToString(swapped.getBytes("utf-8"))).getResultCode());
    }
}
