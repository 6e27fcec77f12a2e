package my.com.pririvo.http.server.modules.access.modules;

import javax.servlet.http.HttpSession;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.annotations.PublicMethod;

public class SessionModule {

    /** Signs in with the role names (e.g. "1,2") kept in the session. */
    @PublicMethod
    public String signIn(HttpSession session, @Param("roles") String roles) {
        // Stored as given, untrimmed. The servlet reads this attribute on every request to find
        // the caller's role.
        session.setAttribute("roles", roles);
        return "signed in";
    }

    public String getCustomer() {
        return "customer";
    }
}
