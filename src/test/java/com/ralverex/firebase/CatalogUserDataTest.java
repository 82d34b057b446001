package com.ralverex.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.MiscHelper;
import host.App;

/** User data per device (all games) and the per-game user document, in the "Catalog" Firestore. */
@RunWith(RobolectricTestRunner.class)
public class CatalogUserDataTest {
    static DocumentReference device() {
        FirestoreCatalog.initFirebaseApp();
        String androidId = MiscHelper.getAndroidId(FriendsApplication.getInstance());
        return FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog")).collection("Android").document(androidId);
    }

    static Map<String, Object> read(DocumentReference doc) {
        Task<DocumentSnapshot> task = doc.get();
        App.idle();
        return task.getResult().getData();
    }

    @Test
    public void setUserDataStoresTheJsonUnderTheGameAlias() {
        CatalogVersion2Test.startOnDevice();
        App.run("Firestore_SetUserData [7,3]");

        assertEquals("[7,3]", read(device()).get(BigFishNativeBridge.GetCurrentGameAlias()));
    }

    @Test
    public void userDocumentFieldsAreMergedAndIncrementedOnceItExists() {
        CatalogVersion2Test.startOnDevice();
        DocumentReference userDocument = device().collection(BigFishNativeBridge.GetCurrentGameAlias()).document("user_document");

        App.run("Firestore_IncUserDocumentNumField launches");
        assertNull(read(userDocument));

        App.run("Firestore_SetUserDocumentStringField name Ann");
        App.run("Firestore_SetUserDocumentBoolField rated true");
        App.run("Firestore_IncUserDocumentNumField launches");
        App.run("Firestore_IncUserDocumentNumField launches");

        Map<String, Object> data = read(userDocument);
        assertEquals("Ann", data.get("name"));
        assertEquals(true, data.get("rated"));
        assertEquals(2L, data.get("launches"));
    }
}
