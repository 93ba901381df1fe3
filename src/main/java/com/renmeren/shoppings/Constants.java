package com.renmeren.shoppings;

import com.parse.ParseUser;
import com.renmeren.shoppings.models.cinema.Categoria;
import com.renmeren.shoppings.models.cinema.Filme;
import com.renmeren.shoppings.models.estacionamento.Estacionamento;
import com.renmeren.shoppings.models.estacionamento.Setor;
import com.renmeren.shoppings.models.eventos.Evento;
import com.renmeren.shoppings.models.lojas.Loja;
import com.renmeren.shoppings.models.lojas.Segmento;
import com.renmeren.shoppings.models.main.MenuButton;
import com.renmeren.shoppings.models.novidades.Novidade;
import com.renmeren.shoppings.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared state of the app: analytics screen names, the home shortcuts, the ParseConfig flags,
 * the session user and the lists the fetchers fill and the screens read.
 */
public class Constants {

    // Analytics screen names
    public static String splashActivity = "Splash";
    public static String mainScreenActivity = "Tela Principal";
    public static String newsListActivity = "Novidades";
    public static String routesActivity = "Rotas";
    public static String foodActivity = "Gastronomia";
    public static String storesActivity = "Lojas";
    public static String serviceActivity = "Serviços";
    public static String informationActivity = "Informações";
    public static String movieDetailActivity = "Filme: ";
    public static String kuporamaCupomDetail = "Cupom - Detalhe";
    public static String kuporamaEditAccount = "Cupom - Editar Conta";
    public static String kuporamaLoginScreenName = "Cupom - Login";
    public static String kuporamaNewAccount1 = "Cupom - Nova Conta 1";
    public static String kuporamaNewAccount2 = "Cupom - Nova Conta 2";
    public static String kuporamaNewAccount3 = "Cupom - Nova Conta 3";
    public static String kuporamaPasswordRecovery = "Recuperar Senha";
    public static String mobparkLoginScreenName = "MobPark - Login";
    public static String mobparkNewAccount1 = "MobPark - Nova Conta 1";
    public static String mobparkNewAccount2 = "MobPark - Nova Conta 2";
    public static String mobparkNewAccount3 = "MobPark - Nova Conta 3";

    /**
     * Home shortcuts built into the app. Each name is a label CollapsingFragment dispatches on, and
     * buttonImgIds holds the icon of the name at the same index. The buttons that ParseConfig
     * turns on (Easy Promo or Vivariomar, Compras Online, Prizor, Conteudo Dinâmico, BlackFriday,
     * Cupom, Horários) are added to dynamicButtons by DynamicButtons.
     */
    public static String[] buttonNames = {"Inbox", "Novidades", "Mapa", "Entretenimento", "Cinema",
            "Eventos", "Localizar Vaga", "Localizar Shopping"};
    public static int[] buttonImgIds = {R.drawable.icn_inbox, R.drawable.icn_novidades,
            R.drawable.icn_mapa, R.drawable.icn_entretenimento, R.drawable.icn_cinema,
            R.drawable.icn_eventos, R.drawable.icn_localizar_vaga,
            R.drawable.icn_localizar_shopping};
    public static ArrayList<MenuButton> dynamicButtons = new ArrayList<>();

    // ParseConfig flags
    public static boolean kuporama = false;
    public static boolean blackfriday = false;
    public static String horarios = "";
    public static String adUnitDinamico;

    // Session
    public static ParseUser usuario;
    public static boolean userColubris = false;

    // Stores
    public static ArrayList<Loja> todasAsLojas = new ArrayList<>();
    public static ArrayList<Loja> todasDeGastronomia = new ArrayList<>();
    public static List<Loja> todasDeServicos = new ArrayList<>();
    public static List<Segmento> arrayListSegmentoLojas = new ArrayList<>();
    public static ArrayList<String> arrayStringLoja = new ArrayList<>();
    public static Map<String, ArrayList<Loja>> alphaIndexer = new HashMap<>();
    public static String indexes = "";
    public static int indexesSize = 0;
    public static String[] indexesArray = new String[0];
    public static volatile boolean terminouLojas = false;
    public static HashMap<String, String> todosNomeLoja = new HashMap<>();

    // Cinema, theatre, news, events, parking and routes
    public static ArrayList<Filme> arrayListCinemas = new ArrayList<>();
    public static ArrayList<Filme> arrayListTeatro = new ArrayList<>();
    public static ArrayList<Novidade> todasAsNovidades = new ArrayList<>();
    public static ArrayList<Evento> todosOsEventos = new ArrayList<>();
    public static ArrayList<Setor> arrayListSetor = new ArrayList<>();
    public static List<Estacionamento> areasEstacionamento = new ArrayList<>();
    public static ArrayList<String> arrayListInstrucoes = new ArrayList<>();

    /**
     * Refills servicos with the stores of todasAsLojas that have a category named "Serviços"
     * (accents and case ignored) in any of their segments.
     */
    public static void popularServicos(List<Loja> servicos) {
        servicos.clear();
        for (Loja loja : todasAsLojas) {
            boolean servico = false;
            for (Segmento segmento : loja.getArrayListSeguimentos())
                for (Categoria categoria : segmento.getArrayListSegmento())
                    if (categoria.getNome() != null && Tools.removeAcentos(categoria.getNome()).equalsIgnoreCase("servicos"))
                        servico = true;
            if (servico)
                servicos.add(loja);
        }
    }
}
