package my.fensario.anc;

            public class URLS {

            /**
             * Every endpoint is this root with its apicall name appended, for example
             * "transferPD". The system property healthnet.root replaces it, to point the app at
             * another server such as the stand-in in stubs/.
             */
            private static final String ROOT_URL = System.getProperty("healthnet.root", "https://www.healthnet.example/FensaRio/api_last/Api.php?apicall=");

            //Generic URL for login.
            public static final String URL_LOGIN = ROOT_URL +"login";

            public static final String URL_TRANSFERPD = ROOT_URL + "transferPD";
            public static final String URL_TRANSFERPP = ROOT_URL + "transferPP";
            public static final String URL_TRANSFERAR = ROOT_URL + "transferAR";

        }
