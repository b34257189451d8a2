// Stand-in for the maker's class.
package torn.omea.net;

public class Call implements java.io.Serializable {
    final String service, login, password, method;
    final Object target;
    private final Object[] arguments;
    transient User user;
    transient Object answer;

    public Call(String service, Object target, String login, String password, String method,
            Object... arguments) {
        this.service = service;
        this.target = target;
        this.login = login;
        this.password = password;
        this.method = method;
        this.arguments = arguments;
    }

    public String getMethod() {
        return method;
    }

    public Object[] getArguments() {
        return arguments;
    }

    public User getAuthorizedUser() {
        return user;
    }

    public void say(Object answer) {
        this.answer = answer;
    }
}
