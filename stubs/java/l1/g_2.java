// Stand-in for the Firebase Realtime Database's ValueEventListener under the obfuscated name the
// project uses: a(l1.a_2) = onCancelled, b(DataSnapshot) = onDataChange.
package l1;

import com.google.firebase.database.DataSnapshot;

public interface g_2 {
    void a(a_2 error);

    void b(DataSnapshot snapshot);
}
