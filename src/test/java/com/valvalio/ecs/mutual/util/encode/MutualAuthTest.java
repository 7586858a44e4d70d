package com.valvalio.ecs.mutual.util.encode;

import static org.junit.Assert.assertEquals;

import com.valvalio.ecs.mutual.util.bean.AuthInfo;
import com.valvalio.ecs.mutual.util.bean.AuthResult;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Base64;

import standin.StandInServer;

public class MutualAuthTest {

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
        assertEquals("0", encoded.getResultCode());

        AuthResult result = auth.validate(encoded.getCiphertext());
        assertEquals("0", result.getResultCode());
        assertEquals("S1001", result.getAuth().getPersonCode());
        assertEquals("025", result.getAuth().getAreaCode());
        assertEquals("张三", result.getAuth().getPersonName());
        assertEquals("1001", result.getAuth().getSystemId());
    }

    @Test
    public void badSystemIdsAndCiphertextsAreRefused() throws Exception {
        MutualAuth auth = new MutualAuth();
        assertEquals("4", auth.encode(info("")).getResultCode());
        assertEquals("5", auth.encode(info("9999")).getResultCode());
        assertEquals("2", auth.validate("bm90IGEgdG9rZW4=").getResultCode());

        // the parts of a token for system 1001, signed with the auth code of system 1002
        String token = new String(Base64.getDecoder().decode(auth.encode(info("1001")).getCiphertext()), "utf-8");
        String[] parts = token.split("m\\|x");
        String forged = parts[0] + "m|x" + parts[1] + "m|x"
                + new MD5Util().getMd5Auth("weagent-1002-code" + auth.getTodayZero(), 6);
        assertEquals("3", auth.validate(Base64.getEncoder().encodeToString(forged.getBytes("utf-8"))).getResultCode());
    }
}
