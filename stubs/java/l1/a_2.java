// Stand-in for the Firebase Realtime Database's DatabaseError under the obfuscated name the project uses.
package l1;

public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
