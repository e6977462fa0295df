package my.fensario.anc;

            public class URLS {

            /**
             * Every endpoint is this root with its apicall name appended, for example
             * "transferPD".
             */
            private static final String ROOT_URL = "https://www.healthnet.example/FensaRio/api_last/Api.php?apicall=";

            //Generic URL for login.
            public static final String URL_LOGIN = ROOT_URL +"login";

            public static final String URL_TRANSFERPD = ROOT_URL + "transferPD";
            public static final String URL_TRANSFERPP = ROOT_URL + "transferPP";
            public static final String URL_TRANSFERAR = ROOT_URL + "transferAR";

        }
