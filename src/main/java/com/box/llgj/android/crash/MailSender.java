package com.box.llgj.android.crash;

import a.a.d;
import a.b.b.f;
import a.b.b.k;
import a.b.c_2;
import a.b.i;
import a.b.n;
import a.b.r;
import a.b.t;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;
import java.util.Properties;

/**
 * Builds one SMTP session per instance from the host, credentials and tls flag.
 */
public class MailSender extends c_2 {

    static {
        // Runs once when the class loads, before any instance exists, to register
        // MailSecurityProvider.
        Security.addProvider(new MailSecurityProvider());
    }

    private String username;
    private String password;
    private r session;

    public MailSender(String host,String username, String password,boolean tls) {
        this.username=username;
        this.password=password;

        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.host", host);
        props.put("mail.smtp.auth", "true");
        // With tls, SSL runs from the start on port 465 through SSLSocketFactory, with no fallback
        // to plain sockets. Without it, plain port 25 is used.
        if(tls){
            final String port="465";
            props.put("mail.smtp.port", port);
            props.put("mail.smtp.socketFactory.port", port);
            props.put("mail.smtp.socketFactory.class",
                    "javax.net.ssl.SSLSocketFactory");
            props.put("mail.smtp.socketFactory.fallback", "false");
        }else{
            props.put("mail.smtp.port", "25");
        }
        // The send does not wait for the server's reply to QUIT.
        props.setProperty("mail.smtp.quitwait", "false");

        session = r.a(props, this);
    }
    @Override
    protected n a() {
        // Built from the username and password given to the constructor.
        return new n(username,password);
    }

    /**
     * synchronized, so one instance sends one message at a time.
     */
    public synchronized void send(String subject, String body, String from,
                                  String to) throws Exception {



        k msg = new k(session);
        // getBytes uses the platform default charset.
        d bp = new d(new ByteArrayDataSource(body.getBytes(), "text/plain"));
        msg.b(new f(from));
        msg.c(subject);
        msg.a(bp);
        msg.a(new f(from));
        // A comma after the first character splits the string into several addresses. With no
        // comma, or only a leading one, the whole string is a single address.
        if(to.indexOf(',')>0) {
            msg.a(i.a_2.a, f.b(to));
        }else {
            msg.a(i.a_2.a, new f(to));

        }
        t.a(msg);
    }

    public class ByteArrayDataSource implements a.a.f {
        private byte[] data;
        private String contentType;

        public ByteArrayDataSource(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }

        @Override
        public String a() {
            // A null content type falls back to application/octet-stream.
            return contentType == null ? "application/octet-stream"
                    : contentType;
        }

        @Override
        public InputStream b() throws IOException {
            // Each call returns a new stream over the same array, so the body can be read more
            // than once.
            return new ByteArrayInputStream(data);
        }

        @Override
        public String c() {
            return "ByteArrayDataSource";
        }
    }
}
