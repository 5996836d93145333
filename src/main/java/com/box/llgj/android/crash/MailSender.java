/*
 * Sends plain-text mail over authenticated SMTP with JavaMail. The constructor builds session
 * properties from the host and the TLS choice and binds the Session to this object. As an
 * Authenticator, this object supplies the stored username and password when the transport asks for
 * them. send builds a MimeMessage whose body comes from the inner ByteArrayDataSource and delivers
 * it with Transport.send.
 */
package com.box.llgj.android.crash;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.util.Properties;

public class MailSender extends Authenticator {

    static {
        // Runs once, when the class loads, before any Session is created.
        Security.addProvider(new MailSecurityProvider());
    }

    private String username;
    private String password;
    private Session session;

    public MailSender(String host,String username, String password,boolean tls) {
        this.username=username;
        this.password=password;

        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.host", host);
        props.put("mail.smtp.auth", "true");
        // With tls, SSL runs from the start on port 465 (or llgj.mail.port) through SSLSocketFactory, with no fallback
        // to plain sockets. Without it, plain port 25 is used.
        if(tls){
            final String port=System.getProperty("llgj.mail.port", "465");
            props.put("mail.smtp.port", port);
            props.put("mail.smtp.socketFactory.port", port);
            props.put("mail.smtp.socketFactory.class",
                    "javax.net.ssl.SSLSocketFactory");
            props.put("mail.smtp.socketFactory.fallback", "false");
        }else{
            props.put("mail.smtp.port", "25");
        }
        // Lets the transport close without waiting for the server's reply to QUIT.
        props.setProperty("mail.smtp.quitwait", "false");

        // getDefaultInstance returns the process-wide default Session, and the properties are used
        // only when that session is first created. Later senders with another host or port reuse
        // the first settings.
        session = Session.getDefaultInstance(props, this);
    }
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username,password);
    }

    /**
     * Synchronized on the instance, so concurrent sends through one sender run one at a time.
     */
    public synchronized void send(String subject, String body, String from,
                                  String to) throws Exception {



        MimeMessage msg = new MimeMessage(session);
        // The body is encoded with the platform default charset and labelled text/plain with no
        // charset.
        DataHandler bp = new DataHandler(new ByteArrayDataSource(body.getBytes(), "text/plain"));
        msg.setSender(new InternetAddress(from));
        msg.setSubject(subject);
        msg.setDataHandler(bp);
        msg.setFrom(new InternetAddress(from));
        // A comma after the first character makes InternetAddress.parse split the string, so two
        // addresses joined by a comma give two recipients. Otherwise the whole string is one
        // address.
        if(to.indexOf(',')>0) {
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        }else {
            msg.setRecipient(Message.RecipientType.TO, new InternetAddress(to));

        }
        Transport.send(msg);
    }

    /**
     * Read-only data source over a byte array. Each getInputStream call returns a fresh stream
     * from the start, and a null content type is reported as application/octet-stream.
     */
    public class ByteArrayDataSource implements javax.activation.DataSource {
        private byte[] data;
        private String contentType;

        public ByteArrayDataSource(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }

        @Override
        public String getContentType() {
            return contentType == null ? "application/octet-stream"
                    : contentType;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return new ByteArrayInputStream(data);
        }

        @Override
        public String getName() {
            return "ByteArrayDataSource";
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            throw new IOException("Not Supported");
        }
    }
}
