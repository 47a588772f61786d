// Stand-in for Firebase Messaging's FirebaseMessaging (firebase-messaging): topic subscriptions and token deletion reach no server.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Returns void, where Firebase returns a Task.
     */
    public void subscribeToTopic(String topic) {
    }

    public void unsubscribeFromTopic(String topic) {
    }

    public void deleteToken() {
    }
}
