package com.renlelio.android.component;

import com.renlelio.android.ServerRule;

import org.junit.After;
import org.junit.Test;

import jakarta.mail.internet.MimeMessage;

import stubs.server.Server;

import static org.junit.Assert.assertEquals;

/** The password-reset mail of LoginActivity reaches the SMTP side of the server stand-in. */
public class GMailSenderTest {
    /**
     * Stays null when Server.start throws, which is why tearDown checks it before stopping.
     */
    private Server mServer;

    @After
    public void tearDown() {
        // Pointing ServerHost back at ServerRule.NOWHERE keeps later tests off this port.
        System.setProperty(ServerHost.PROPERTY, ServerRule.NOWHERE);
        if (mServer != null) {
            mServer.stop();
        }
    }

    @Test
    public void mailReachesTheServersSmtp() throws Exception {
        mServer = Server.start(18081);
        System.setProperty(ServerHost.PROPERTY, "127.0.0.1:18081");

        // Argument order as the assertions show: subject, body, sender address, sender name,
        // recipient.
        new GMailSender("noreply@mail.example", "YOUR_MAIL_PASSWORD")
                .sendMail("비밀번호 초기화", "새 비밀번호는 ab1234 입니다.", "noreply@mail.example", "RenleLio", "user@example.com");

        MimeMessage[] mails = mServer.receivedMails();
        assertEquals(1, mails.length);
        assertEquals("비밀번호 초기화", mails[0].getSubject());
        assertEquals("user@example.com", mails[0].getAllRecipients()[0].toString());
        assertEquals("RenleLio <noreply@mail.example>", mails[0].getFrom()[0].toString());
        // Trimmed because the decoded body may carry a trailing line break.
        assertEquals("새 비밀번호는 ab1234 입니다.", String.valueOf(mails[0].getContent()).trim());
    }
}
