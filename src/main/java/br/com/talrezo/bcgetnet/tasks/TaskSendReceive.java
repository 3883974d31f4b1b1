package br.com.talrezo.bcgetnet.tasks;

import android.os.Build;

import br.com.talrezo.bcgetnet.InterfaceUsuario;
import br.com.talrezo.sunmi.bibliotecapinpad.AcessoDiretoPinpad;
import br.com.talrezo.sunmi.bibliotecapinpad.GestaoBibliotecaPinpad;
import br.com.talrezo.sunmi.bibliotecapinpad.definicoes.BibliotecaPinpadNaoEncontradaExcecao;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Esta task artificial mantém a thread de envio e recebimento de dados.
 * <br>
 * <br>Ela é responsável por enviar e receber dados de forma que a thread da UI sinta-se livre para gerenciar a interface
 */
public class TaskSendReceive implements Runnable {
    /**
     * Must stay volatile so the unlocked first check in getInstance never sees a half-built
     * instance.
     */
    private static volatile TaskSendReceive instance = null;
    /**
     * Models whose name starts with "E" count as external pinpads and skip the extra drain reads
     * after a cancel.
     */
    private static boolean mExternalPinpad = Build.MODEL != null && Build.MODEL.startsWith("E");
    private AcessoDiretoPinpad mAcessoDireto;
    private byte[] mData;
    private Boolean mNewData = false;
    public interface ITaskSendReceiveCallback {
        void callback(byte[] response, int status);
        void notification(final String notification);
        byte[] getData();
        void ack();
    }
    private ArrayList<ITaskSendReceiveCallback> mResponseList;

    /**
     * Instancia a Task de processamento de comandos.
     * <br>
     * <br>Cria uma thread que se mantem constantemente recebendo respostas do pinpad
     */
    private TaskSendReceive()
    {
        mResponseList = new ArrayList<ITaskSendReceiveCallback>();
        try {
            // If the library is missing, the exception is only printed and mAcessoDireto stays
            // null until send finds it.
            mAcessoDireto = GestaoBibliotecaPinpad.obtemInstanciaAcessoDiretoPinpad(InterfaceUsuario.getInstance());
        } catch (BibliotecaPinpadNaoEncontradaExcecao bibliotecaPinpadNaoEncontradaExcecao) {
            bibliotecaPinpadNaoEncontradaExcecao.printStackTrace();
        }
        // The worker thread starts inside the constructor and loops forever, so only one instance
        // may ever be built.
        new Thread(this).start();
    }

    /**
     * Obtem uma instancia da Task de envio de comandos.
     *
     * @return A instancia da Task de envio de comandos.
     */
    public static TaskSendReceive getInstance() {
        if(instance == null) {
            synchronized (TaskSendReceive.class) {
                if(instance == null) {
                    instance = new TaskSendReceive();
                }
            }
        }
        return instance;
    }

    /**
     * Enfileira os dados do callback para envio ao pinpad.
     * <br>
     * <br>Com uma resposta pendente, so eh aceito o comando de cancelamento (byte unico 24).
     *
     * @param callback Callback que fornece os dados e recebe a resposta.
     * @return TRUE se foi possivel enviar, FALSE caso contrario.
     */
    public Boolean send(ITaskSendReceiveCallback callback) {
        synchronized (this) {
            // A channel that the constructor could not get (library not yet registered) is looked
            // up again here; without one nothing can be sent.
            if(mAcessoDireto == null) {
                try {
                    mAcessoDireto = GestaoBibliotecaPinpad.obtemInstanciaAcessoDiretoPinpad(InterfaceUsuario.getInstance());
                } catch (BibliotecaPinpadNaoEncontradaExcecao bibliotecaPinpadNaoEncontradaExcecao) {
                    return false;
                }
            }
            // While any command still awaits its reply, only the single-byte cancel (24) is
            // accepted.
            if(!mResponseList.isEmpty() && (callback.getData().length != 1 || (callback.getData().length == 1 && callback.getData()[0] != (byte)24))) {
                return false;
            } else {
                // If run has not yet picked up earlier data, only this latest array is sent.
                mData = callback.getData();
                mResponseList.add(callback);
                mNewData = true;
                notify();
                return true;
            }
        }
    }

    /**
     * Método de execução da Task.
     * <br>
     * <br>Aguarda até que exista algo para enviar ao pinpad. Quando existe, envia os dados ao
     * pinpad e processa as respostas, recebendo-as por quadros de caracteres e montando o pacote
     * completo para entrega ao callback.
     */
    @Override
    public void run(){
        byte[] temporaryBuffer = new byte[4096];
        byte[] buffer = new byte[4096];
        Boolean STX = false;
        Boolean ETX = false;
        Boolean notifyChecked = false;   // Indica se o modo Notify ja foi verificado
        Boolean notify = false;   // Indicador de modo Notify
        int notifyCounter = 0;
        int temporaryIndex = 0;
        while(true) {
            synchronized (this) {
                try {
                    // The monitor is held for the whole receive pass. It is released only inside
                    // wait(), so send gets in only between passes. The wait has no timeout when
                    // idle and is a 10 ms poll while a reply is pending.
                    if(mResponseList.isEmpty()) {
                        wait();
                    }
                    else {
                        wait(10L);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(mNewData) {
                    mAcessoDireto.enviaComando(mData, mData.length);
                    mNewData = false;
                    // After a cancel, one read drains the reply. Internal pinpads get up to 8 more
                    // short reads, and whatever arrives is discarded.
                    if(mData.length == 1 && mData[0] == 24) { // Cancel operation.
                        if(mAcessoDireto.recebeResposta(buffer, 50) <= 0) {
                            if(!mExternalPinpad) {
                                for (int i = 0; i < 8; i ++) {
                                    if(mAcessoDireto.recebeResposta(buffer, 25) > 0) {
                                        break;
                                    }
                                }
                            }
                        }
                        // Every pending callback, the cancel's own included, gets an empty array
                        // and status 13, newest first. The parser state is reset so a partial
                        // frame is never completed later.
                        for(int i = mResponseList.size()-1; i >= 0; i --) {
                            mResponseList.get(i).callback(new byte[] {}, 13);
                        }
                        mResponseList.clear();
                        STX = false;
                        ETX = false;
                        notifyChecked = false;
                        notify = false;
                        temporaryIndex = 0;
                        notifyCounter = 0;
                    }
                }
                if(mResponseList.isEmpty()) {
                    continue;
                }
                int bufferCount = mAcessoDireto.recebeResposta(buffer, 100);
                if(bufferCount <= 0) {
                    continue;
                }
                // The frame state lives outside this loop, so one frame may span several reads.
                for(int index = 0; index < bufferCount; index ++) {
                    // The byte that set ETX is not stored, and the two bytes after it are counted
                    // but never stored. The frame is delivered on the second of them.
                    if(ETX) {
                        // Aguarda os dois bytes que seguem o ETX antes de entregar o pacote.
                        notifyCounter ++;
                        if(notifyCounter != 2) {
                            continue;
                        }
                        if(!mResponseList.isEmpty()) {
                            // A response removes the head callback, while a notification leaves it
                            // in place. One command can therefore receive many notifications
                            // before its final response.
                            if(!notify) {
                                ITaskSendReceiveCallback callback = mResponseList.remove(0);
                                // Positions 3-5 hold three ASCII digits, so "xxx012..." gives
                                // status 12.
                                int status = ((temporaryBuffer[3] - (byte) 48) * 100) + ((temporaryBuffer[4] - (byte) 48) * 10) + (temporaryBuffer[5] - (byte) 48);
                                callback.callback(Arrays.copyOf(temporaryBuffer, temporaryIndex), status);
                            }
                            else {
                                // ISO-8859-1 maps one byte to one char, so string offsets match
                                // frame byte offsets.
                                mResponseList.get(0).notification(new String(Arrays.copyOf(temporaryBuffer, temporaryIndex), StandardCharsets.ISO_8859_1));
                            }
                        }
                        temporaryIndex = 0;
                        STX = false;
                        ETX = false;
                        notifyChecked = false;
                        notify = false;
                        notifyCounter = 0;
                        continue;
                    }
                    // Control bytes are matched before the STX check, so they are never copied
                    // into a frame.
                    if (buffer[index] == 6) {
                        // Ack recebido.
                        mResponseList.get(0).ack();
                        continue;
                    } else if (buffer[index] == 22) {
                        // STX recebido.
                        STX = true;
                        // A new STX restarts the frame and drops any bytes already collected.
                        temporaryIndex = 0;
                        continue;
                    } else if (buffer[index] == 23) {
                        // ETX recebido.
                        if(STX) {
                            ETX = true;
                        }
                        continue;
                    } else {
                        if(STX) {
                            // Frames longer than 4096 bytes are dropped whole.
                            if(temporaryIndex >= temporaryBuffer.length) {
                                // Quadro maior que o buffer: descarta e aguarda novo STX.
                                STX = false;
                                notifyChecked = false;
                                notify = false;
                                temporaryIndex = 0;
                                continue;
                            }
                            System.arraycopy(buffer, index, temporaryBuffer, temporaryIndex, 1);
                            temporaryIndex++;
                            // The check runs once, after the first three bytes, and an "NTM"
                            // prefix marks a notification.
                            if(temporaryIndex >= 3 && !notifyChecked) {
                                // Verifica se eh notify.
                                try {
                                    if (new String(Arrays.copyOf(temporaryBuffer, temporaryIndex), "UTF-8").startsWith("NTM")) {
                                        notify = true;
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                notifyChecked = true;
                            }
                        }
                    }
                }
            }
        }
    }
}
