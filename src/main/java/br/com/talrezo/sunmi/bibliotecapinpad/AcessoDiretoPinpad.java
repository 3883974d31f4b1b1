package br.com.talrezo.sunmi.bibliotecapinpad;

import br.com.talrezo.bcgetnet.utils.CRC16;
import br.com.talrezo.sunmi.bibliotecapinpad.comum.PPCompAndroid;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Talks ABECS frames (0x16 payload 0x17 CRC-high CRC-low) to the pinpad library. A command is
 * answered in two units read one by one: ACK (0x06), then a frame holding CMD + 3-digit code, and on
 * code 000 for commands that return data, 3-digit length + data. The lone byte 0x18 aborts and is
 * answered with EOT (0x04).
 * Commands run one at a time on a worker thread, so enviaComando never blocks and an abort reaches a
 * command that is still running; the aborted command's answer is queued before the EOT.
 */
public class AcessoDiretoPinpad {

    private static final byte ACK = 0x06;
    private static final byte EOT = 0x04;
    private static final byte SYN = 0x16;
    private static final byte ETB = 0x17;
    private static final byte CAN = 0x18;

    private static final int PP_OK = 0;
    private static final int PP_PROCESSING = 1;
    private static final int PP_NOTIFY = 2;
    private static final int ST_INVCALL = 10;

    private final PPCompAndroid biblioteca;
    private final InterfaceUsuarioPinpad interfaceUsuario;
    private final BlockingQueue<byte[]> respostas = new LinkedBlockingQueue<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(tarefa -> {
        Thread thread = new Thread(tarefa, "AcessoDiretoPinpad");
        thread.setDaemon(true);
        return thread;
    });

    AcessoDiretoPinpad(PPCompAndroid biblioteca, InterfaceUsuarioPinpad interfaceUsuario) {
        this.biblioteca = biblioteca;
        this.interfaceUsuario = interfaceUsuario;
    }

    public void enviaComando(byte[] data, int len) {
        if (len == 1 && data[0] == CAN) {
            biblioteca.PP_Abort();
            executor.execute(() -> respostas.add(new byte[]{EOT}));
            return;
        }
        int etb = 0;
        while (etb < len && data[etb] != ETB) {
            etb++;
        }
        String payload = new String(data, 1, etb - 1, StandardCharsets.ISO_8859_1);
        String comando = payload.substring(0, 3);
        byte[] crc = CRC16.calculateCRC(payload);
        boolean valido = data[0] == SYN && len == etb + 3 && data[etb + 1] == crc[1] && data[etb + 2] == crc[0];

        respostas.add(new byte[]{ACK});
        executor.execute(() -> respostas.add(quadro(
                valido ? executa(comando, payload) : resposta(comando, ST_INVCALL, null))));
    }

    /**
     * Copies the next whole unit (ACK, EOT or frame) to buf.
     *
     * @return its length, or 0 if none came within timeoutMs.
     */
    public int recebeResposta(byte[] buf, int timeoutMs) {
        byte[] unidade;
        try {
            unidade = respostas.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        }
        if (unidade == null) {
            return 0;
        }
        System.arraycopy(unidade, 0, buf, 0, unidade.length);
        return unidade.length;
    }

    private String executa(String comando, String payload) {
        byte[] saida = new byte[2048];
        switch (comando) {
            case "OPN":
                return resposta(comando, biblioteca.PP_Open(interfaceUsuario), null);
            case "CLO":
                return resposta(comando, biblioteca.PP_Close(), null);
            case "GIN":
                return resposta(comando, biblioteca.PP_GetInfo(campo(payload, 3), saida), saida);
            case "TLI":
                return resposta(comando, biblioteca.PP_TableLoadInit(campo(payload, 3)), null);
            case "TLR":
                return resposta(comando, biblioteca.PP_TableLoadRec(campo(payload, 3)), null);
            case "TLE":
                return resposta(comando, biblioteca.PP_TableLoadEnd(), null);
            case "GCR":
            case "GPN":
            case "CKE":
            case "RMC":
            case "GOC":
                return processa(comando, payload);
            case "FNC": {
                String tags = campo(payload, 3);
                String entrada2 = campo(payload, 6 + tags.length());
                return resposta(comando, biblioteca.PP_FinishChip(tags, entrada2, saida), saida);
            }
            case "GTS":
                return resposta(comando, biblioteca.PP_GetTimestamp(campo(payload, 3), saida), saida);
            case "GDU":
                return resposta(comando, biblioteca.PP_GetDUKPT(campo(payload, 3), saida), saida);
            case "ENB":
                return resposta(comando, biblioteca.PP_EncryptBuffer(campo(payload, 3), saida), saida);
            default:
                return resposta(comando, ST_INVCALL, null);
        }
    }

    /**
     * Starts the command (unless it came bare, which resumes the running one), then polls it until
     * it stops answering "processing" or "notify". GOC hands its three length-prefixed fields to the
     * library as they came.
     */
    private String processa(String comando, String payload) {
        if (payload.length() > 3) {
            int ret = inicia(comando, comando.equals("GOC") ? payload.substring(3) : campo(payload, 3));
            if (ret != PP_OK) {
                return resposta(comando, ret, null);
            }
        }
        byte[] saida;
        int ret;
        do {
            saida = new byte[2048];
            ret = continua(comando, saida);
        } while (ret == PP_PROCESSING || ret == PP_NOTIFY);
        return resposta(comando, ret, saida);
    }

    private int inicia(String comando, String entrada) {
        switch (comando) {
            case "GCR":
                return biblioteca.PP_StartGetCard(entrada);
            case "GPN":
                return biblioteca.PP_StartGetPIN(entrada);
            case "CKE":
                return biblioteca.PP_StartCheckEvent(entrada);
            case "RMC":
                return biblioteca.PP_StartRemoveCard(entrada);
            default:
                return biblioteca.PP_StartGoOnChip(entrada);
        }
    }

    private int continua(String comando, byte[] saida) {
        switch (comando) {
            case "GCR":
                return biblioteca.PP_GetCard(saida);
            case "GPN":
                return biblioteca.PP_GetPIN(saida);
            case "CKE":
                return biblioteca.PP_CheckEvent(saida);
            case "RMC":
                return biblioteca.PP_RemoveCard(saida);
            default:
                return biblioteca.PP_GoOnChip(saida);
        }
    }

    /**
     * The data of the 3-digit-length field that starts at pos.
     */
    private static String campo(String payload, int pos) {
        int tamanho = Integer.parseInt(payload.substring(pos, pos + 3));
        return payload.substring(pos + 3, pos + 3 + tamanho);
    }

    /**
     * CMD + code; on code 000, when the call has output, its length and text up to the first 0 byte.
     */
    private static String resposta(String comando, int ret, byte[] saida) {
        String texto = comando + String.format(Locale.ROOT, "%03d", ret);
        if (ret == PP_OK && saida != null) {
            int fim = 0;
            while (fim < saida.length && saida[fim] != 0) {
                fim++;
            }
            String dados = new String(saida, 0, fim, StandardCharsets.ISO_8859_1);
            texto += String.format(Locale.ROOT, "%03d", dados.length()) + dados;
        }
        return texto;
    }

    private static byte[] quadro(String payload) {
        byte[] texto = payload.getBytes(StandardCharsets.ISO_8859_1);
        byte[] crc = CRC16.calculateCRC(payload);
        byte[] quadro = new byte[texto.length + 4];
        quadro[0] = SYN;
        System.arraycopy(texto, 0, quadro, 1, texto.length);
        quadro[texto.length + 1] = ETB;
        quadro[texto.length + 2] = crc[1];
        quadro[texto.length + 3] = crc[0];
        return quadro;
    }
}
