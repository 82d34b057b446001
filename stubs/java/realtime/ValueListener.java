// Stand-in for the Firebase Realtime Database's ValueEventListener under the name the project uses.
package realtime;

import com.google.firebase.database.DataSnapshot;

public interface ValueListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(ListenerError error);
}
