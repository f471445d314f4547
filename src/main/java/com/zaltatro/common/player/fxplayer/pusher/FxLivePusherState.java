/*
 * Integer constants shared by the pusher classes: recorder states, message categories, codes
 * within each category, and song playback states. MSG_Type values become the what field of
 * messages posted to LivePusher's EventHandler and choose which listener method runs, while the
 * category codes travel in arg1. The same number recurs across categories (1 is Event, Error,
 * AudioRecord_Inited and CreateAudioRecorderError at once), so a code only has meaning together
 * with its type.
 */
package com.zaltatro.common.player.fxplayer.pusher;

public class FxLivePusherState {
    public static class LivePusherStatus {
        public final static int LivePusher_STATUS_IDLE               = 1;
        public final static int LivePusher_STATUS_INITIALIZING       = 2;
        public final static int LivePusher_STATUS_INITIALIZED        = 3;
        public final static int LivePusher_STATUS_RECORDING          = 4;
        public final static int LivePusher_STATUS_ERROR              = 5;
        public final static int LivePusher_STATUS_STOP               = 6;
    }

    public static class MSG_Type {
        public final static int MSG_Type_Event  = 1;
        public final static int MSG_Type_Error  = 2;
        public final static int MSG_Type_Info   = 3;
        public final static int MSG_Type_Data   = 4;
    }

    public static class LP_MSG_Event {
        /**
         * LivePusher's EventHandler consumes AudioRecord_Inited itself to start video encoding and
         * audio sync; only the other event codes reach onEvent.
         */
        public final static int LP_MSG_Event_AudioRecord_Inited     = 1;
        public final static int LP_MSG_Event_Prepared               = 2;
        public final static int LP_MSG_Event_PushSuccess            = 3;

    }

    public static class LP_MSG_Error {
        public final static int LP_MSG_Error_CreateAudioRecorderError   = 1;
        public final static int LP_MSG_Error_getEncoderHeadInfoError   = 2;
        public final static int LP_MSG_Error_ConnectError              = 3;
        public final static int LP_MSG_Error_WriteFrameError               = 4;
        /**
         * Posted by LivePusher when its hardware VideoEncoder reports an error, with the encoder's
         * own code as the message's second argument.
         */
        public final static int LP_MSG_Error_HardWareEncodeError              = 5;
        public final static int LP_MSG_Error_AudioBufferOverflow               = 6;

    }

    public static class LP_MSG_Info {

    }

    public static class LP_MSG_Data {

    }

    public static class LP_Song_Play_Status {
        public final static int LP_Song_Prepared = 1;
        public final static int LP_Song_Start_Play = 2;
        public final static int LP_Song_Pause_play = 3;
        public final static int LP_Song_Stop_Play = 4;
    }



}
