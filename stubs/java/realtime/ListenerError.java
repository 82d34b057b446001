// Stand-in for the Firebase Realtime Database's DatabaseError under the name the project uses.
package realtime;

public class ListenerError {
    private final String message;

    public ListenerError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
