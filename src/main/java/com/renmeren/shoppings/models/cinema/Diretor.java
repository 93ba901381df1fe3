package com.renmeren.shoppings.models.cinema;

import java.io.Serializable;

/**
 * A name of the film's "Diretores" list, with its position there as the code.
 */
public class Diretor implements Serializable {
    private static final long serialVersionUID = 5319920158743396201L;
    private int codigo;
    private String nome;

    public Diretor(int codigo, String nome) {
        this.codigo = codigo;
        this.nome = nome;
    }

    public String getNome() {
        return nome;
    }
}
