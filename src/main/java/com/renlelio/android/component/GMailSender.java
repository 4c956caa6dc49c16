/*
 * Builds one JavaMail Session in the constructor and reuses it for every sendMail call, so the
 * ServerHost setting is read only once, when the sender is built. On the Gmail branch, the session
 * gets this object as its Authenticator, and JavaMail asks getPasswordAuthentication for the
 * stored user and password. sendMail builds a UTF-8 message and hands it to Transport.send, which
 * connects, sends and closes on each call.
 */
package com.renlelio.android.component;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text mail through Gmail's SMTP with the account's login. With ServerHost set, the
 * mail goes unauthenticated to the SMTP port of that host instead.
 */
public class GMailSender extends Authenticator {
    private static final String MAIL_HOST = "smtp.gmail.com";

    private String mUser;
    private String mPassword;
    private Session mSession;

    public GMailSender(String user, String password) {
        mUser = user;
        mPassword = password;

        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        if (ServerHost.isSet()) {
            props.setProperty("mail.smtp.host", ServerHost.host(MAIL_HOST));
            props.setProperty("mail.smtp.port", String.valueOf(ServerHost.SMTP_PORT));
            // No authenticator and no mail.smtp.auth, so that host is reached without a login;
            // ServerHost.host drops the HTTP port from the setting.
            mSession = Session.getInstance(props);
        } else {
            props.setProperty("mail.smtp.host", MAIL_HOST);
            props.setProperty("mail.smtp.auth", "true");
            // Port 465 with an SSL socket factory makes the connection TLS from the first byte
            // rather than upgraded by STARTTLS.
            props.setProperty("mail.smtp.port", "465");
            props.setProperty("mail.smtp.socketFactory.port", "465");
            props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            mSession = Session.getInstance(props, this);
        }
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(mUser, mPassword);
    }

    /**
     * Synchronized, so sends on one sender run one at a time; InternetAddress.parse accepts a
     * comma-separated list in to, and a malformed address or an SMTP failure comes out as the
     * thrown exception.
     */
    public synchronized void sendMail(String subject, String body, String from, String fromName, String to) throws Exception {
        MimeMessage message = new MimeMessage(mSession);
        message.setFrom(new InternetAddress(from, fromName, "UTF-8"));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject, "UTF-8");
        message.setText(body, "UTF-8");
        Transport.send(message);
    }
}
