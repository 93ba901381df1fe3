/*
 * Movie record built mostly from a JSON object. The constructor reads the scalar fields first,
 * then fills categories, two image slots, directors, actors and showtime days. Each list is owned
 * by this object and reached through its getters and add methods. hasDBOX and hasPRIME search room
 * names across all days. compareTo sorts releases first, then 3D, then by title.
 */
package com.renmeren.shoppings.models.cinema;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.Routes;

import java.io.Serializable;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Filme implements Serializable, Comparable<Filme> {

	private Context mContext;
	private static final long serialVersionUID = -8096451335697721374L;
	
	//ATTRIBUTES
	private String codigo;
	/**
	 * Starts as "", and setCodigoParceiroLegendado ignores null, so this field is never null.
	 * codigoParceiroDublado has no default and can be null.
	 */
	private String codigoParceiroLegendado = "" ;
	private String codigoParceiroDublado;
	private String nomeDoFilme;
	private String nomeOriginal;
	private String sinopse;
	private String idadeCensura;
	private String pais;
	private String descricaoTrailer;
	private String urlTrailer;
	/**
	 * Length in minutes, filled from DuracaoEmMinutos.
	 */
	private int duracao;
	private Date dataAtualizacao;
	private int codEmpreendimento;
	private String url;
	/**
	 * The is* fields are int flags, 1 for yes and 0 for no, as compareTo tests them. isLancamento
	 * is filled from the JSON key isDestaque.
	 */
	private int is3d;
	private int isBrasileiro;
	private int isLancamento;

	//RELATIONS
	private ArrayList<Ator> atores = new ArrayList<Ator>();
	private ArrayList<Diretor> diretores = new ArrayList<Diretor>();
	private List<Categoria> categoria  = new ArrayList<Categoria>();
	private ArrayList<Imagem> listaImagens = new ArrayList<Imagem>();
	private ArrayList<DiaCinema> listaSalas = new ArrayList<DiaCinema>();

	public Filme(){

	}

	/**
	 * The cursor is not read; only the context is stored, and every other field keeps its default.
	 */
	public Filme(Cursor c, Context context){

		setContext(context);
	}

	public Filme(
			int is3d,
			int isBrasileiro,
			int isLancamento,
			String codigo, 
			String nomeDoFilme,
			int isDestaque,
			String nomeOriginal,
			String sinopse,
			String idadeCensura,
			String pais,
			String codigoParceiroLegendado,
			String descricaoTrailer,
			String urlTrailer,
			int duracao,
			Date dataAtualizacao,
			int codEmpreendimento,
			String url,
			String codigoParceiro,
			String codigoCinema){


		//set Principal Data
		this.is3d = is3d;
		// The dubbed partner code and every list stay at their defaults with this constructor.
		setIsBrasileiro(isBrasileiro);
		setIsLancamento(isLancamento);
		//set  others value
		this.codigo = codigo;
		this.nomeDoFilme = nomeDoFilme;
		this.nomeOriginal = nomeOriginal;
		this.sinopse = sinopse;
		this.idadeCensura = idadeCensura;
		this.pais = pais;
		// Uses the setter, so a null argument keeps the "" default.
		setCodigoParceiroLegendado(codigoParceiroLegendado);
		this.descricaoTrailer = descricaoTrailer;
		this.urlTrailer = urlTrailer;
		this.duracao = duracao;
		this.dataAtualizacao = dataAtualizacao;
		this.codEmpreendimento = codEmpreendimento;
		this.url = url;

	}

	/**
	 * Any JSONException stops parsing at that step and is only logged. Fields and list entries set
	 * earlier remain, so a partly filled Filme can come out of here.
	 */
	public Filme(JSONObject json){
		super();
		try{
			setCodigo(json.getString("Codigo"));

			// Null, a value containing "|" or an empty value leaves both partner codes at "" (no
			// purchase). Any other value must be an object with optional Legendado and Dublado, or
			// getJSONObject throws and parsing stops.
			if (json.isNull("CodigoParceiro")) {
				setCodigoParceiroDublado("");
				setCodigoParceiroLegendado("");
			}else if(json.getString("CodigoParceiro").contains("|")){
				setCodigoParceiroDublado("");
				setCodigoParceiroLegendado("");
			}else if(json.get("CodigoParceiro").toString() == ""){
				setCodigoParceiroDublado("");
				setCodigoParceiroLegendado("");
			}else if(json.get("CodigoParceiro").equals("")){
				setCodigoParceiroDublado("");
				setCodigoParceiroLegendado("");
			}else {
				JSONObject CodigoParceiros = json.getJSONObject("CodigoParceiro");
				// A missing or null Legendado keeps "". A missing or null Dublado leaves that code
				// null.
				if (!CodigoParceiros.isNull("Legendado"))
					setCodigoParceiroLegendado(CodigoParceiros.getString("Legendado"));
				if (!CodigoParceiros.isNull("Dublado"))
					setCodigoParceiroDublado(CodigoParceiros.getString("Dublado"));
			}

			// Outside a locale whose display country is "Brasil", the original title is used. In
			// that locale, NomeDoFilme is required. The check just below overwrites either choice
			// whenever NomeDoFilme is present and not null.
			if (!MyApp.getDeviceLocale().getDisplayCountry().equals("Brasil")) {
				if (json.has("NomeOriginal")) 
					setNomeDoFilme(json.getString("NomeOriginal"));
				else
					setNomeDoFilme("");
			}else
				setNomeDoFilme(json.getString("NomeDoFilme"));

			if (!json.isNull("NomeDoFilme"))
				setNomeDoFilme(json.getString("NomeDoFilme"));

			// isNull is also true for a missing key, so an absent NomeOriginal gets the
			// placeholder text as well.
			if(json.isNull("NomeOriginal"))
				setNomeOriginal("Nome Indisponivel");
			else
				setNomeOriginal(json.getString("NomeOriginal"));

			// IdadeCensura, Sinopse, Pais, DuracaoEmMinutos, Url, is3D and isBrasileiro are
			// required. A missing one ends parsing before any list is filled.
			setIdadeCensura(json.getString("IdadeCensura"));
			setSinopse(json.getString("Sinopse"));
			setPais(json.getString("Pais"));
			if(json.has("DescricaoTrailer"))
				setDescricaoTrailer(json.getString("DescricaoTrailer"));
			if(json.has("UrlTrailer"))
				setUrlTrailer(json.getString("UrlTrailer"));
			setDuracao(json.getInt("DuracaoEmMinutos"));
			// A null or missing code becomes 0.
			if(json.isNull("CodigoEmpreendimento"))
				setCodEmpreendimento(0);
			else
				setCodEmpreendimento(json.getInt("CodigoEmpreendimento"));
			setUrl(json.getString("Url"));
			setIs3d(json.getInt("is3D"));
			setIsBrasileiro(json.getInt("isBrasileiro"));
			Log.d("Filme " + getNomeDoFilme(), (json.getInt("isBrasileiro") == 0 ? "Internacional" : "Brasileiro" ));
			// A null or missing isDestaque gives isLancamento 0, so the movie is not sorted as a
			// release.
			if (json.isNull("isDestaque"))
				setIsLancamento(0);
			else
				setIsLancamento(json.getInt("isDestaque"));

			// Import Categorias
			JSONArray object = json.getJSONArray("Categorias");
			// Each element is read as text and parsed again. An element can therefore be either a
			// nested object or a string holding JSON.
			for (int i = 0; i < object.length(); i++) {
				JSONObject categoriaObject = new JSONObject(object.getString(i));
				Categoria category = new Categoria();
				category.setCodigo(categoriaObject.getString("Id"));
				category.setNome(categoriaObject.getString("Descricao"));
				addCategoria(category);
			}

			// Image code "0" is the poster, "1" the fan art
			JSONObject images = json.getJSONObject("Imagens");
			// Once parsing reaches here, both slots are added in order, poster then fan art, with
			// "" when an image is missing. A present FanArt stores a URL taken from Routes, not
			// the JSON value.
			if(images.isNull("Poster"))
				addImagem("0", "", 0);
			else
				addImagem("0", images.getString("Poster"), 0);
			if(images.isNull("FanArt"))
				addImagem("1", "", 0);
			else
				addImagem("1", Routes.getInstance().getResource_lojas_interna_art_provisoria(), 0);


			//Set Array Diretores
			JSONArray diretores = json.getJSONArray("Diretores");
			for (int i = 0; i < diretores.length(); i++) {
				// The id is the element's position (0, 1, 2, …), so ids are unique only within one
				// movie; actors below follow the same scheme.
				Diretor diretorAux = new Diretor(i,diretores.getString(i));
				addDiretor(diretorAux);	
			}
			//Set Array atores
			JSONArray atores = json.getJSONArray("Atores");
			for (int i = 0; i < atores.length(); i++) {
				Ator atorAux = new Ator(i,atores.getString(i));
				addAtor(atorAux);
			}
			//Set Array Salas
			JSONArray salas = json.getJSONArray("Dias");

			for (int i = 0; i < salas.length(); i++) {

				JSONObject dia =  salas.getJSONObject(i);
				// Each day parses its own Salas array into sessions.
				DiaCinema diaCinema = new DiaCinema(dia);
				addSala(diaCinema);

			}
		}catch(JSONException e){

			Log.d("MallApp(FilmeObject)>(Constructor)>(JsonParcerError)",e.getMessage());
		}

	}

	/**
	 * Parses the text and wraps the result as java.sql.Date. If parsing fails, date stays null, so
	 * getTime throws NullPointerException.
	 */
	private Date buildDateObjectFromString(String dateToParse){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");

		java.util.Date date = null;
		try {
			date = simpleDateFormat.parse(dateToParse);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return new Date(date.getTime());

	}

	//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//
	/*------------------------------------------------------GETTERS/SETTERS(OBJECT=FilmesObject)-----------------------------------------------*/
	//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//


	public Context getContext() {
		return mContext;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getNomeDoFilme() {
		return nomeDoFilme;
	}

	public void setNomeDoFilme(String nomeDoFilme) {
		this.nomeDoFilme = nomeDoFilme;
	}

	public String getNomeOriginal() {
		return nomeOriginal;
	}

	public void setNomeOriginal(String nomeOriginal) {
		this.nomeOriginal = nomeOriginal;
	}

	public String getSinopse() {
		return sinopse;
	}

	public void setSinopse(String sinopse) {
		this.sinopse = sinopse;
	}

	public List<Categoria> getCategoria() {
		return categoria;
	}

	public void addCategoria(Categoria categoria) {
		this.categoria.add(categoria);
	}

	public String getIdadeCensura() {
		return idadeCensura;
	}

	public void setIdadeCensura(String idadeCensura) {
		this.idadeCensura = idadeCensura;
	}


	public String getPais() {
		return pais;
	}

	public void setPais(String pais) {
		this.pais = pais;
	}

	public List<Diretor> getDiretores() {
		return diretores;
	}

	public void addDiretor(Diretor diretor) {
		this.diretores.add(diretor);
	}

	public ArrayList<Ator> getAtores() {
		return atores;
	}

	public void addAtor(Ator ator) {
		this.atores.add(ator);
	}

	public String getDescricaoTrailer() {
		return descricaoTrailer;
	}

	public void setDescricaoTrailer(String descricaoTrailer) {
		this.descricaoTrailer = descricaoTrailer;
	}

	public String getUrlTrailer() {
		return urlTrailer;
	}

	public void setUrlTrailer(String urlTrailer) {
		this.urlTrailer = urlTrailer;
	}

	public int getDuracao() {
		return duracao;
	}

	public void setDuracao(int duracao) {
		this.duracao = duracao;
	}


	public Date getDataAtualizacao() {
		return dataAtualizacao;
	}

	public void setDataAtualizacao(Date date) {
		this.dataAtualizacao = date;
	}

	public int getCodEmpreendimento() {
		return codEmpreendimento;
	}

	public void setCodEmpreendimento(int codEmpreendimento) {
		this.codEmpreendimento = codEmpreendimento;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<Imagem> getImagem() {
		return listaImagens;
	}

	public void addImagem(String codigo, String url, int foiExportado) {
		Imagem xImagem = new Imagem();
		xImagem.setCodigo(codigo);
		// Links the image to this movie's current code. The JSON constructor sets the code before
		// any image is added.
		xImagem.setFilmeRelation(this.getCodigo(), codigo);
		xImagem.setFoiExportado(foiExportado);
		xImagem.setUrl(url);
		listaImagens.add(xImagem);
	}


	public ArrayList<DiaCinema> getSalas() {
		return listaSalas;
	}

	public void addSala(DiaCinema diaCinema){
		this.listaSalas.add(diaCinema);
	}

	public int getIs3d() {
		return is3d;
	}

	public void setIs3d(int is3d) {
		this.is3d = is3d;
	}

	public int getIsBrasileiro() {
		return isBrasileiro;
	}

	public void setIsBrasileiro(int isBrasileiro) {
		this.isBrasileiro = isBrasileiro;
	}

	public int getIsLancamento() {
		return isLancamento;
	}

	public void setIsLancamento(int isLancamento) {
		this.isLancamento = isLancamento;
	}

    public String getCodigoParceiroLegendado() {
        return codigoParceiroLegendado;
    }

    /**
     * A null argument keeps the previous value.
     */
    public void setCodigoParceiroLegendado(String codigoParceiro) {
		if (codigoParceiro != null) {
			this.codigoParceiroLegendado = codigoParceiro;
		}
    }
    public String getCodigoParceiroDublado() {
        return codigoParceiroDublado ;
    }

    public void setCodigoParceiroDublado(String codigoParceiro) {
        this.codigoParceiroDublado = codigoParceiro;
    }

    /**
     * Returns on the first session whose room name contains "dbox" in any case; for example "Sala
     * DBOX 2" matches. A null room name throws.
     */
    public boolean hasDBOX(){
        boolean hasNoDBOX = false;
        Iterator sI = this.getSalas().iterator();
        while (sI.hasNext()){
            Iterator saP = ((DiaCinema) sI.next()).getArrayListSessoes().iterator();
            while (saP.hasNext()) {
                Sessao auxSala = ((Sessao)saP.next());
                if (auxSala.getNomeSala().toLowerCase().contains("dbox")){
                    return true;
                }
            }
        }
        return hasNoDBOX;
    }

	/**
	 * Runs the same search for "vip" and logs each room name it checks.
	 */
	public boolean hasPRIME(){
		boolean hasNoDBOX = false;
		Iterator sI = this.getSalas().iterator();
		while (sI.hasNext()){
			Iterator saP = ((DiaCinema) sI.next()).getArrayListSessoes().iterator();
			while (saP.hasNext()) {
				Sessao auxSala = ((Sessao)saP.next());
				Log.e("Debugging",auxSala.getNomeSala());
				if (auxSala.getNomeSala().toLowerCase().contains("vip")){
					return true;
				}
			}
		}
		return hasNoDBOX;
	}

	//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//
	/*----------------------------------------------------------------------UTILITIES--------------------------------------------------------*/
	//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//-----------//

	@Override
	public int compareTo(Filme another) {

		if (this.isLancamento == 1 && (another.isLancamento == 0)) {
			return -1;
		}else if (this.isLancamento == 0 && (another.isLancamento == 1)) {
			return 1;
		} else {
			if (this.is3d == 0 && (another.is3d == 1)) {
				return 1;
			} else if (this.is3d == 1 && (another.is3d == 0)) {
				return -1;
			} else if(this.is3d == another.is3d) {
				return this.getNomeDoFilme().compareTo(another.getNomeDoFilme());
			}

			return getNomeDoFilme().compareTo(another.getNomeDoFilme());
		}
	}

}
