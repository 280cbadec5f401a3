/*
 * Pre-generates every chunk covering a rectangular block area of a named world through one player
 * command. The command handler checks permission with the Permissions plugin's handler when that
 * plugin is present, and otherwise with Bukkit's own check. After that, parse fills a shared queue
 * with chunk coordinates, and start schedules a repeating main-thread task that drains the queue
 * 100 chunks per run. The queue, world and silent flag are instance fields shared by parse and the
 * task, so parse must run before start, which takes the queue size as its total.
 */
package org.norsatec.libertasloader;

import com.nijiko.permissions.PermissionHandler;
import com.nijikokun.bukkit.Permissions.Permissions;

import java.util.LinkedList;
import java.util.Queue;
import java.util.logging.Logger;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class LibertasLoader extends JavaPlugin{
    
    private static Logger log = Logger.getLogger("Minecraft");
    /**
     * Static, so setupPermissions returns early once it is set; while null, Bukkit's own
     * permission check is used instead.
     */
    public static PermissionHandler permissionHandler;
    /**
     * Set while a run is draining a batch; a run that finds it set does nothing.
     */
    private boolean processing;
    /**
     * Filled by parse and drained by the scheduled task, 100 entries per run.
     */
    private Queue<ChunkVec> chunks = new LinkedList<ChunkVec>();
    private World world;
    /**
     * Read on every run, and assigned only when a sixth argument is given.
     */
    private boolean silent;
    private boolean permitted = false;
    
    //<editor-fold defaultstate="collapsed" desc="Bukkit">
    
    @Override
    public void onEnable(){
        log.info("[LibertasLoader] Enabled. ");
        setupPermissions();
    }
    
    @Override
    public void onDisable(){
        log.info("[LibertasLoader] Disabled.");
    }
    
    private void setupPermissions(){
        if (permissionHandler != null){
            return;
        }
        
        // Looked up by the name "Permissions"; the cast below expects that plugin's main class.
        Plugin permissionsPlugin = this.getServer().getPluginManager().getPlugin("Permissions");
        
        if (permissionsPlugin == null) {
            log.warning("[LibertasLoader] Permissions not detected; defaulting to Bukkit permissions.");
            return;
        }
        permissionHandler = ((Permissions) permissionsPlugin).getHandler();
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] arguments){
        
        // Non-player senders and players without permission fall through to return false.
        if(command.getName().equalsIgnoreCase("libertasloader")){
            if(sender instanceof Player){

                Player player = (Player)sender;
                permitted = false;
                
                if(permissionHandler != null){
                if (permissionHandler.has(player, "libertasloader")){
                    permitted = true;
                }
                }else{
                    if (player.hasPermission("libertasloader")){
                        permitted = true;
                    }
                }
                
                if (permitted){
                    // Returns true after printing usage, so Bukkit does not also print the
                    // command's registered usage.
                    if (arguments.length < 5){
                        sender.sendMessage("[ll] /ll [world] [x1] [z1] [x2] [z2] [silent]");
                        sender.sendMessage("[ll] - [world]: Indicates the subject world.");
                        sender.sendMessage("[ll] - [x1] [z1]: Beginning coordinates");
                        sender.sendMessage("[ll] - [x2] [z2]: Final coordinates");
                        sender.sendMessage("[ll] - [silent]: Optional true/false. Silent mode will not notify you of progress.");
                        return true;
                    }
                    else{
                        if (parse(arguments, sender)){
                            // The total is the queue size right after parse has added the area's
                            // chunks.
                            start(sender, chunks.size());
                        }
                        return true;
                    
                    }
                }
            }
        }
    return false;
    }
    //</editor-fold>
    
    private boolean parse(String[] args, CommandSender sender){
        world = this.getServer().getWorld(args[0]);
        if (world == null){
            sender.sendMessage("[ll] World does not exist");
            return false;
        }
        else if (isInteger(args[1]) && isInteger(args[2]) && isInteger(args[3]) && isInteger(args[4])){           
            int x1 = Integer.parseInt(args[1]);
            int z1 = Integer.parseInt(args[2]);
            int x2 = Integer.parseInt(args[3]);
            int z2 = Integer.parseInt(args[4]);
            if(args.length == 6){
                silent = args[5].equalsIgnoreCase("true");
            } 
            
            // An arithmetic shift by 4 gives floor(block / 16), so negative blocks map correctly:
            // for x1 = -20 and x2 = 40, the chunk range is -2 to 2.
            int chunk_x1 = Math.min(x1,x2)>>4;
            int chunk_z1 = Math.min(z1,z2)>>4;
            int chunk_x2 = Math.max(x1,x2)>>4;
            int chunk_z2 = Math.max(z1,z2)>>4;
            
            // Both bounds are inclusive, so a 5 by 3 chunk range queues 15 chunks.
            for (int x = chunk_x1; x <= chunk_x2; x++){
                for (int z = chunk_z1; z <= chunk_z2; z++){
                    chunks.add(new ChunkVec(world, x,z));
                }
            }
        
        }
        else{
            sender.sendMessage("[ll] Coordinates must be integers");
            return false;
        }
        return true;                
    }
    
    private void start(final CommandSender sender, final int total){
        sender.sendMessage("[ll] Chunk Generation initialized");
        
        // The task runs on the main thread with no initial delay, then every 10 ticks.
        this.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {

            public void run() {
                if (!processing){
                    processing = true;
                    if (!silent){
                        // Integer division: with total 250, successive runs print 0/2, 1/2, then
                        // 2/2 once 50 chunks remain.
                        sender.sendMessage("[ll] Generating batch " + (total-chunks.size())/100 + "/" + total/100);
                    }
                    for (int i = 0; i < 100; i++){
                        // poll returns null once the queue is empty, so a final partial batch
                        // skips its remaining iterations.
                        ChunkVec cv = chunks.poll();
                        if (cv != null){
                            // Passing true generates the chunk if it does not exist; a chunk that
                            // loads is unloaded right away.
                            if(cv.world().loadChunk(cv.getX(), cv.getZ(), true)){
                                cv.world().unloadChunk(cv.getX(), cv.getZ());
                            }
                        }
                    }
                    if (chunks.isEmpty()){
                        sender.sendMessage("[ll] Generation Complete");
                        // Cancelling the finished task and clearing processing lets a later
                        // command's task start afresh.
                        getServer().getScheduler().cancelTasks(LibertasLoader.this);
                        processing = false;
                    }
                    else{
                        processing = false;
                    }
                    
                }
            }
        }, 0L, 10L);
    
    }
    
    /**
     * Any exception, such as a NumberFormatException for text that is not numeric or is outside
     * int range, gives false.
     */
    public static boolean isInteger( String input ){
        try{
            Integer.parseInt( input );
            return true;
        }
        catch( Exception e ){
            return false;
        }
    }
    
}
