/*
 * Plays looping MIDI background tracks through the MIDP media API, gated by setting flags.
 * selectTrack builds a path, and loadTrack stops any current player and records that path.
 * playBackground later opens the path, creates and prefetches a player, sets its volume and loop
 * count, and starts it. applySettings and setMusicLevel update the flags that playBackground
 * checks; a music level of 0 stops playback and disables it.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {    
    public Player player;   //播放控制 
    int volume; 
    /**
     * 0 stops and disables playback through updateEnabled; playBackground also needs it above 0 to
     * open a player.
     */
    int musicLevel= 2;
    boolean enabled   = true;
    boolean sfxOn      = true; 
    boolean musicOn     = true;
    boolean vibrate     = true;
    /**
     * -2 means nothing requested; playBackground stores the requested id and opens a player only
     * when it is above -2.
     */
    int playingId = -2;
    boolean looping = false;
    boolean playing  = false; 
    String currentFile;   // 当前播放文件
    public boolean muted     = false;
    public boolean paused    = false;
    public boolean stopped   = false;
    public boolean locked    = false; 
    /**
     * While set, playBackground refuses to start a new player.
     */
    public boolean busy    = false;
    /**
     * When false, playBackground returns false before any other check.
     */
    boolean active  = true;
    public SoundPlayer() {  
         volume = 127;
         
    } 
    /**
     * Only type 0 does anything; index 3 gives "/snd/B3.mid". Mode -1 sends loadTrack down its
     * stop-and-record path.
     */
    public void selectTrack(int type, int index) { 
        switch(type) {
            case 0:
                this.loadTrack(new StringBuffer().append("/snd/B").append(index).append(".mid").toString(), -1); 
                break;
            default:
                break;
        } 
    }
    /**
     * Only a negative mode acts, and it does not start sound; playBackground must be called
     * afterwards to play currentFile.
     */
    public void loadTrack(String path, int mode) {  
       
        try { 
            if (mode < 0) {
                stopPlayer();
                System.out.println(path);
                currentFile = null;
                currentFile = path;
            } 
        } catch (Exception e) { 
            System.out.println(new StringBuffer().append(e).append("LoadSndError!").toString()); 
        } 
        
    }
    /**
     * looping is cleared even if stop or close throws, but playing and player are reset only when
     * both succeed.
     */
    public void stopPlayer() { 
        try { 
            if (this.player != null) { 
                this.player.stop(); 
                this.player.close();
                this.player = null;
            }
            playing  = false;
        } catch (Exception e) {}  
        looping = false;
        
    }
    /**
     * Returns true whenever it attempts to start, even if nothing ends up playing, such as when
     * player creation fails or the id is -2 or lower. Negative ids are gated by sfxOn and others
     * by musicOn; for example, id -1 with sfxOn false returns false.
     */
    public synchronized boolean playBackground(int id) {
        if (!active) {
            return false;
        }
        if (enabled&&((id<0&&sfxOn)||(id>-1&&musicOn))) {
            if (!playing && !busy) {
                playingId = id;
                 
                try { 
                    if (this.playingId > -2) {  
                        if (this.enabled && this.musicLevel > 0) {
                            InputStream sndIn = ResourceLoader.openResource(this.getClass(), currentFile);
                            player = Manager.createPlayer(sndIn, "audio/midi"); 
                            player.prefetch(); 
                            looping = true;
                            VolumeControl volCtrl = (VolumeControl)player.getControl("VolumeControl");
                            volCtrl.setLevel(80);
                            // looping was set to true just above, so the loop count is -1, which
                            // the MIDP Player treats as repeating indefinitely.
                            player.setLoopCount(looping?-1:1);
                            player.start(); 
                            playing = true;
                        }
                        
                    }
                } catch (Exception e) {
                    // Any failure closes the partly built player and clears playing, so a later
                    // call can retry.
                    stopPlayer();
                    System.out.println("backSnd Play Error!"); 
                }

                return true;
            }
            return false;
        }
        return false;
    }
    public synchronized void onStatus(int status) {
    
    }
    public void onVolume(int vol) { 
    }
     
    public void setMusicLevel(int level) {  
        musicLevel = level;
        updateEnabled(); 
    } 
    
    private void updateEnabled() {
        if(musicLevel==0){
            stopPlayer(); 
            enabled = false;
        } else {
            enabled = true;
        }
    }
    /**
     * Needs at least four bytes: [0] is the music level, and [1], [2] and [3] switch sfx, music
     * and vibration, where any nonzero value means on.
     */
    public void applySettings(byte[] settings) {
        this.setMusicLevel(settings[0]);
        if (settings[1] == 0) { 
            sfxOn=false; 
        } else {
            sfxOn=true; 
        }
        if (settings[2] == 0) { 
            musicOn = false; 
        } else {
            musicOn = true; 
        }
        if (settings[3] == 0) { 
            vibrate = false;
        } else {
            vibrate = true;
        } 
    }
    public void setLooping(boolean loop) {
        looping = loop;
    }
    
}
