/*
 * Builds Docker command lines for one container named welvitix plus a caller's suffix, each
 * returned as separate arguments ready for a process launcher. When wslBased is set, every command
 * starts with "wsl -e" so that Docker runs inside WSL. The create command bind-mounts a host work
 * folder at /WELVITIX, and the exec commands make that folder the working directory, so file names
 * passed to them resolve inside the mounted folder. The object holds only the name and the flag;
 * nothing runs here except in main.
 */
package com.welvitix;

import com.welvitix.util.CommandUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DockerContainer implements Serializable {
    private static final long serialVersionUID = -1777294526100753376L;

    public static final String MOUNT_POINT = "/WELVITIX";
    
    private static final Logger logger = LogManager.getLogger(DockerContainer.class);

    private static final String CONTAINER_NAME_PREFIX = "welvitix";
    
    private String containerName;
    
    /**
     * Defaults to true in the one-argument constructor, so callers must pass false to run Docker
     * directly.
     */
    private boolean wslBased;
    
    public DockerContainer(String suffix) {
        this(suffix, true);
    }
    
    public DockerContainer(String suffix, boolean wslBased) {
        this.containerName = CONTAINER_NAME_PREFIX + suffix;
        this.wslBased = wslBased;
    }
    
    /**
     * Starts the container detached (-d) with stdin and a terminal (-it) under the fixed name; a
     * null workDir means no mount is added.
     */
    public String[] getCreateContainerCommand(String imageName, File workDir) {
        ArrayList<String> cmd = new ArrayList<String>();
        if (wslBased) {
            cmd.add("wsl");
            cmd.add("-e");
        }
        cmd.add("docker");
        cmd.add("run");
        cmd.add("-d");
        cmd.add("-it");
        cmd.add("--name");
        cmd.add(containerName);
        if (workDir != null) {
            String sourcePath = workDir.getAbsolutePath();
            if (wslBased && Util.isWindowsPlatform()) {
                // rewrite a Windows drive path into its /mnt/<drive> form inside WSL
                if (sourcePath.charAt(1) == ':') {
                    // For example, "j:\SCIGRESS Projects\x" gives volume "j" and path "/SCIGRESS
                    // Projects/x", so the source becomes "/mnt/j/SCIGRESS Projects/x". A path
                    // without a drive letter, such as a UNC path, is logged and passed on
                    // unchanged.
                    String volume = sourcePath.substring(0, 1).toLowerCase();
                    String path = sourcePath.substring(2).replace('\\', '/');
                    sourcePath = String.format("/mnt/%s%s", volume, path);
                } else {
                    logger.warn(String.format("Tried to rewrite path '%s' into /mnt based but failed", sourcePath));
                }
            }
            cmd.add("--mount");
            // A bind mount shares the host folder rather than copying it, so files written under
            // /WELVITIX appear in workDir.
            cmd.add(String.format("type=bind,source=%s,target=%s", sourcePath, MOUNT_POINT));
        }
        cmd.add(imageName);
        return cmd.toArray(new String[cmd.size()]);
    }
    
    /**
     * Returns a mutable list. Binary "lmp", input "in.x", level 4 and 2 GPUs give: docker exec -w
     * /WELVITIX <name> mpirun -np 4 lmp -sf gpu -pk gpu 2 -in in.x. A level of 1 or less runs the
     * binary without mpirun, and 0 GPUs omits the GPU flags.
     */
    public ArrayList<String> getExecuteLAMMPSCommand(String binary, String inputName, int parallelizationLevel, int gpuCount) {
        ArrayList<String> cmd = new ArrayList<String>();
        if (wslBased) {
            cmd.add("wsl");
            cmd.add("-e");
        }
        cmd.add("docker");
        cmd.add("exec");
        cmd.add("-w");
        cmd.add(MOUNT_POINT); 
        cmd.add(containerName);
        if (parallelizationLevel > 1) {
            cmd.add("mpirun");
            cmd.add("-np");
            cmd.add(String.valueOf(parallelizationLevel));
        }
        cmd.add(binary);
        if (gpuCount > 0) {
            cmd.add("-sf"); 
            cmd.add("gpu");
            cmd.add("-pk");
            cmd.add("gpu");
            cmd.add(String.valueOf(gpuCount)); 
        }
        cmd.add("-in"); 
        cmd.add(inputName); 
        return cmd;        
    }
    
    /**
     * Puts "dp train" after the shared exec prefix; parallelism here comes only from thread-count
     * variables, never from mpirun.
     */
    public ArrayList<String> getExecuteDPTrainingCommand(String inputName, int parallelizationLevel) {
        ArrayList<String> cmd = new ArrayList<String>();
        getExecuteDPCommandCore(cmd, parallelizationLevel);
        cmd.add("dp"); 
        cmd.add("train");
        cmd.add(inputName); 
        return cmd;        
    }
    
    public ArrayList<String> getExecuteDPFreezeCommand(String outputName, int parallelizationLevel) {
        ArrayList<String> cmd = new ArrayList<String>();
        getExecuteDPCommandCore(cmd, parallelizationLevel);
        cmd.add("dp"); 
        cmd.add("freeze"); 
        cmd.add("-o"); 
        cmd.add(outputName); 
        return cmd;        
    }

    /**
     * Appends, in order, the optional wsl prefix, docker exec with environment settings and the
     * working directory, then the container name; the callers add the command after it. The level
     * sets the OpenMP count and both TensorFlow thread counts, so 8 gives OMP_NUM_THREADS=8 and
     * the same value for the two TF_ variables. The OMPI_ variables allow Open MPI to run as root
     * and pass ^rsh as its plm setting.
     */
    private void getExecuteDPCommandCore(ArrayList<String> cmd, int parallelizationLevel) {
        if (wslBased) {
            cmd.add("wsl");
            cmd.add("-e");
        }
        cmd.add("docker");
        cmd.add("exec");
        cmd.add("-e");
        cmd.add(String.format("OMP_NUM_THREADS=%d", parallelizationLevel));
        cmd.add("-e");
        cmd.add(String.format("TF_INTRA_OP_PARALLELISM_THREADS=%d", parallelizationLevel)); 
        cmd.add("-e");
        cmd.add(String.format("TF_INTER_OP_PARALLELISM_THREADS=%d", parallelizationLevel)); 
        cmd.add("-e"); 
        cmd.add("OMPI_MCA_plm=^rsh");
        cmd.add("-e"); 
        cmd.add("OMPI_ALLOW_RUN_AS_ROOT=1");
        cmd.add("-e"); 
        cmd.add("OMPI_ALLOW_RUN_AS_ROOT_CONFIRM=1");
        cmd.add("-w");
        cmd.add(MOUNT_POINT); 
        cmd.add(containerName);
    }
    
    /**
     * Runs the binary with -help inside the container; unlike the other exec commands, it sets no
     * working directory.
     */
    public String[] getQueryLAMMPSCommand(String binary) {
        String[] command = {"docker", "exec", "-e", "OMPI_MCA_plm=^rsh", containerName, binary, "-help"};
        return getDecoratedCommand(command);
    }
    
    /**
     * Ends with the container name, so a program and its arguments can follow.
     */
    public String[] getExecPrefix() {
        String[] command = {"docker", "exec", containerName};
        return getDecoratedCommand(command);
    }
    
    public String[] getStopContainerCommand() {
        String[] command = {"docker", "stop", containerName};
        return getDecoratedCommand(command);
    }
    
    public String[] getRemoveContainerCommand() {
        String[] command = {"docker", "remove", containerName};
        return getDecoratedCommand(command);
    }   

    public String getContainerName() {
        return containerName;
    }   

    /**
     * Static because it lists the images on the Docker host and needs no container; each output
     * line is repository:tag.
     */
    static public String[] getDockerImagesCommand(boolean wslBased) {
        if (wslBased) {
            return new String[] {"wsl", "-e", "docker", "images", "--format", "{{.Repository}}:{{.Tag}}"};
        }
        return new String[] {"docker", "images", "--format", "{{.Repository}}:{{.Tag}}"};
    }   
    
    /**
     * Copies the command into an array two longer, with wsl and -e first; when wslBased is false,
     * the same array is returned unchanged.
     */
    private String[] getDecoratedCommand(String[] command) {
        if (wslBased) {
            String[] decorated = new String[command.length + 2];
            decorated[0] = "wsl";
            decorated[1] = "-e";
            System.arraycopy(command, 0, decorated, 2, command.length);
            command = decorated;
        }
        return command;
    }

    // testing
    public static void main(String[] args) {
        // Suffix Testing gives the name welvitixTesting; the create command mounts a fixed Windows
        // folder and is run with 5000 passed to execute.
        DockerContainer container = new DockerContainer("Testing");

        String[] cmd =  container.getCreateContainerCommand(WELVITIXPreferences.getLAMMPSDockerImageName(), new File("j:\\SCIGRESS Projects\\LAMMPS ML\\CH4 DeePMD"));
        CommandUtil util = new CommandUtil(null, cmd);
        util.execute(5000);
    }
}
