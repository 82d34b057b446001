// Stand-in for Play services' One Tap BeginSignInRequest and its option builders.
package com.google.android.gms.auth.api.identity;

public class BeginSignInRequest {
    final boolean googleIdTokenSupported;

    private BeginSignInRequest(boolean googleIdTokenSupported) {
        this.googleIdTokenSupported = googleIdTokenSupported;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private GoogleIdTokenRequestOptions idTokenOptions;

        /**
         * Ignored in this stub, so saved passwords are never offered; in Play services supported
         * password options add them to the One Tap offer.
         */
        public Builder setPasswordRequestOptions(PasswordRequestOptions options) {
            return this;
        }

        public Builder setGoogleIdTokenRequestOptions(GoogleIdTokenRequestOptions options) {
            idTokenOptions = options;
            return this;
        }

        public BeginSignInRequest build() {
            return new BeginSignInRequest(idTokenOptions != null && idTokenOptions.supported);
        }
    }

    public static class PasswordRequestOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public Builder setSupported(boolean supported) {
                return this;
            }

            public PasswordRequestOptions build() {
                return new PasswordRequestOptions();
            }
        }
    }

    public static class GoogleIdTokenRequestOptions {
        final boolean supported;

        private GoogleIdTokenRequestOptions(boolean supported) {
            this.supported = supported;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private boolean supported;

            public Builder setSupported(boolean supported) {
                this.supported = supported;
                return this;
            }

            /**
             * Ignored in this stub; in Play services this id becomes the audience of the returned
             * id token.
             */
            public Builder setServerClientId(String serverClientId) {
                return this;
            }

            /**
             * Ignored in this stub; in Play services true limits the offer to accounts already
             * used with the app.
             */
            public Builder setFilterByAuthorizedAccounts(boolean filter) {
                return this;
            }

            public GoogleIdTokenRequestOptions build() {
                return new GoogleIdTokenRequestOptions(supported);
            }
        }
    }
}
